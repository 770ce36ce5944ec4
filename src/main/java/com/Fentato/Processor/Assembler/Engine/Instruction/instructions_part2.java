package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

/**
 * Second block of handlers. It shares Engine.instruction_map with the other parts, so a repeated
 * mnemonic would replace the earlier entry.
 */
public class instructions_part2 {
	
	public static void instructions(){
		Engine.instruction_map.put("CMA", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x2f);
			}
		});
		Engine.instruction_map.put("CMC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x3f);
			}
		});
		Engine.instruction_map.put("CMP", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				// The register code is added to base 0xB8, as with ADD and ADC.
				asm.addMC(data.getR(asm.getNextIns())+0xb8);
			}
			
		});
		Engine.instruction_map.put("CPI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Compare-immediate emits the opcode, then one 8-bit operand byte.
				asm.addMC(0xfe);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("DAA", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x27);
			}
		});
		Engine.instruction_map.put("DAD", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Register-pair handlers (DAD, DCX, INX) build a single opcode byte from the pair
				// through getRP, and no operand bytes follow.
				asm.addMC(data.getRP(asm.getNextIns(),0,0x9));
			}
		});
		Engine.instruction_map.put("DCR", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Single byte only, because the register is folded into the opcode by getR.
				asm.addMC(data.getR(asm.getNextIns(),0,0x5));
			}
		});
		Engine.instruction_map.put("DCX", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getRP(asm.getNextIns(),0,0xb));
			}
		});
		Engine.instruction_map.put("DI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0xf3);
			}
		});
		Engine.instruction_map.put("EI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0xfb);
			}
		});
		Engine.instruction_map.put("HLT", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x76);
			}
		});
		Engine.instruction_map.put("IN", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The port number is one 8-bit operand byte after 0xDB.
				asm.addMC(0xdb);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("INR", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getR(asm.getNextIns(), 0, 0x4));
			}
		});
		Engine.instruction_map.put("INX", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getRP(asm.getNextIns(), 0, 0x3));
			}
		});
	}
}
