package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

/**
 * Jumps and 16-bit loads. The scratch fields are shared by all handlers in this class and are
 * reassigned on each call.
 */
public class instructions_part3 {
	public static int address;
	public static String string = "";
	public static void instructions(){
		Engine.instruction_map.put("JMP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// 195 is 0xC3. The operand is either a numeric address or "#" followed by a label
				// name, which consumes one extra token.
				asm.addMC(195);
				string = asm.getNextIns();
				// "#" marks a label; its address is filled in later
				if(string.equals("#")){
					// Called after the opcode and before the placeholders, so getPC() is taken
					// where the two address bytes start.
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					// Little-endian order, so 0x1234 emits 0x34, then 0x12.
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Same pattern as JMP; only the opcode differs, and 218 is 0xDA.
				asm.addMC(218);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JNC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(210);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(242);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JM", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(250);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JPE", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(234);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JPO", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(226);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JZ", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(202);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("JNZ", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(194);
				string = asm.getNextIns();
				if(string.equals("#")){
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);					
				}
				
			}
		});
		Engine.instruction_map.put("LDA", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x3a);
				// Only a numeric address is handled here. A "#" token goes straight to
				// str2int16bit rather than to label lookup.
				address = converter.str2int16bit(asm.getNextIns());
				asm.addMC(address&0x00ff);
				asm.addMC((address&0xff00)>>8);
			}
		});
		Engine.instruction_map.put("LDAX", new InstructionBank() {
			
			@Override
			public void generate(Assembler asm) {
				// LDAX uses getRP2, a different pair lookup from the getRP used by DAD and INX.
				asm.addMC(data.getRP2(asm.getNextIns(), 0, 0xa));
			}
		});
		Engine.instruction_map.put("LHLD", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				asm.addMC(0x2a);
				address = converter.str2int16bit(asm.getNextIns());
				asm.addMC(address&0x00ff);
				asm.addMC((address&0xff00)>>8);
			}
		});
		Engine.instruction_map.put("LXI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Operand order is register pair, then 16-bit value. The opcode byte comes first,
				// then the value's low byte and high byte.
				asm.addMC(data.getRP(asm.getNextIns(), 0, 0x1));
				address = converter.str2int16bit(asm.getNextIns());
				asm.addMC(address&0x00ff);
				asm.addMC((address&0xff00)>>8);
			}
		});
	}
}
