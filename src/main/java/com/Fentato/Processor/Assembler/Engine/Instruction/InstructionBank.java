/*
 * Contract for one mnemonic's encoder: generate reads operand tokens from the Assembler and
 * appends that instruction's bytes to it.
 */
package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;

public interface InstructionBank {
	public void generate(Assembler asm);
}
