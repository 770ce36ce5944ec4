/*
 * Callback given the address and byte of each memory write.
 */
package com.Fentato.Processor.Processor.Parts;

public interface MemoryWriteListener {
    void onMemoryWrite(int address, byte value
    );
}
