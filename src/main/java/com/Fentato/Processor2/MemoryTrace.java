package com.Fentato.Processor2;

import java.util.ArrayList;

public class MemoryTrace {
    public ArrayList<int[]> addr_pair = new ArrayList<>();

    public MemoryTrace() {
        addr_pair = new ArrayList<>();
    }

    /**
     * Each entry is {addr, oldValue, newValue}, kept in call order.
     */
    public void add(int addr, int oldValue, int newValue) {
        addr_pair.add(new int[]{addr, oldValue, newValue});
    }


}
