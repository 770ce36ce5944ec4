package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

public class instructions_part4 {
	/**
	 * Scratch fields for MOV, reassigned on each call.
	 */
	public static int dstReg;
	public static int srcReg;
	public static void instructions(){
		Engine.instruction_map.put("MOV", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The destination is read before the source. The expression below relies on +
				// binding tighter than << and |, giving (dst/2+4)<<4 | ((dst%2)*8+src), which is
				// 0x40+dst*8+src. For example, dst 7 with src 0 gives 0x78.
				dstReg = data.getR(asm.getNextIns());
				srcReg = data.getR(asm.getNextIns());
				// opcode layout 01 DDD SSS
				asm.addMC((dstReg%2 == 0 ? dstReg : dstReg-1)/2+0x04<<4|((dstReg%2)*0x08)+srcReg);
			}
		});
		Engine.instruction_map.put("MVI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The register is folded into the opcode by getR, then the 8-bit immediate
				// follows.
				asm.addMC(data.getR(asm.getNextIns(), 0, 0x06));
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("NOP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// NOP is the zero opcode.
				asm.addMC(0);
			}
		});
		Engine.instruction_map.put("ORA", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getR(asm.getNextIns())+0xB0);
			}
		});
		Engine.instruction_map.put("ORI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0xf6);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("OUT", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0xd3);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("PCHL", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0xe9);
			}
		});
		Engine.instruction_map.put("POP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// POP and PUSH differ only in the last argument to getRP1, 0x1 versus 0x5.
				asm.addMC(data.getRP1(asm.getNextIns(),0xc, 0x1));
			}
		});
		Engine.instruction_map.put("PUSH", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getRP1(asm.getNextIns(),0xc, 0x5));
			}
		});
		Engine.instruction_map.put("RAL", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x17);
			}
		});
		Engine.instruction_map.put("RAR", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x1f);
			}
		});
		Engine.instruction_map.put("RLC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x07);
			}
		});
		Engine.instruction_map.put("RRC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x0f);
			}
		});
    }
}
