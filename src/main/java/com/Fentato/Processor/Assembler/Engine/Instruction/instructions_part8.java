package com.Fentato.Processor.Assembler.Engine.Instruction;

/**
 * Declares nothing, so it puts no mnemonics into the instruction map.
 */
public class instructions_part8 {
}
