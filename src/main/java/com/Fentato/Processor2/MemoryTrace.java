package com.Fentato.Processor2;

import java.util.ArrayList;

public class MemoryTrace {
    public ArrayList<int[]> addr_pair = new ArrayList<>();

    public MemoryTrace() {
        addr_pair = new ArrayList<>();
    }

    /**
     * Each entry is {t, addr, data}, kept in call order.
     */
    public void add(int t, int addr, int data) {
        addr_pair.add(new int[]{t, addr, data});
    }


}
