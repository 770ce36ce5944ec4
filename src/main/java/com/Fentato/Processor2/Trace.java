package com.Fentato.Processor2;

/**
 * Snapshot of the registers, flags byte, T states, pc and sp after a step, with the memory writes
 * made since the previous snapshot (see State.getTrace and setTrace).
 */
public class Trace {
    public int a, b, c, d, e, h, l, f;
    public int pc, sp;
    public int t_state;
    public MemoryTrace memoryTrace;
}
