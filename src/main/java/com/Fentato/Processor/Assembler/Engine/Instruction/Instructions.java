package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

public class Instructions {
	/**
	 * Scratch values shared by every handler in this class. Each handler assigns them before
	 * reading them, so nothing carries over between calls.
	 */
	public static int address;
	public static String string = "";
	/**
	 * Registers handlers for directives and the first block of mnemonics into Engine.instruction_map,
	 * keyed by mnemonic text. A later put with the same key replaces the earlier handler.
	 */
	public static void directivesAndAciToCnz(){
		Engine.instruction_map.put("*", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// Binds the next token as a label to the current address, pcx offset by
				// past_code_position, which is the same base ORG uses.
				asm.putId(asm.getNextIns(),asm.pcx+asm.past_code_position);
			}
		});
		Engine.instruction_map.put("ORG", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Must run before position is overwritten, because it records how many bytes were
				// emitted since the previous ORG.
				asm.org_trace.add(asm.getPC()-asm.position);
				asm.position = asm.getPC();
				// pcx is kept relative to past_code_position so that pcx+past_code_position equals
				// the ORG operand. For example, operand 0x2000 with past_code_position 0x100 gives
				// pcx 0x1F00.
				asm.pcx = converter.str2int16bit(asm.getNextIns())-asm.past_code_position;
				asm.org_trace.add(asm.pcx+asm.past_code_position);
				
			}
		});
		Engine.instruction_map.put("ACI", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// The opcode byte comes first, then the 8-bit immediate operand; 206 is 0xCE.
				asm.addMC(206);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("ADC", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				// The register code from getR is added to the base opcode; 136 is 0x88, and ADD
				// below uses 128, which is 0x80.
				asm.addMC(data.getR(asm.getNextIns())+136);
			}
			
		});
		Engine.instruction_map.put("ADD", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getR(asm.getNextIns())+128);				
			}
			
		});
		Engine.instruction_map.put("ADI", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(198);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("ANA", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(data.getR(asm.getNextIns())+160);
			}
		});
		Engine.instruction_map.put("ANI", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(230);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("CALL", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// 205 is 0xCD. The conditional calls below follow the same two-form operand
				// pattern, and only their opcode differs.
				asm.addMC(205);
				string = asm.getNextIns();
				// "#" marks a label; its address is filled in later
				if(string.equals("#")){
					// reqId runs after the opcode and before the two zero bytes, so getPC() is
					// taken at the placeholder position where the label address is filled in.
					asm.reqId(asm.getNextIns(),asm.getPC());
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					// Addresses are emitted low byte first, so 0x2050 gives 0x50 then 0x20.
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		Engine.instruction_map.put("CC", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// Same layout as CALL; 220 is 0xDC.
				asm.addMC(220);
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
		
		Engine.instruction_map.put("CNC", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(212);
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
		Engine.instruction_map.put("CP", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				asm.addMC(244);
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
		Engine.instruction_map.put("CM", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(252);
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
		Engine.instruction_map.put("CPE", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(236);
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
		Engine.instruction_map.put("CPO", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(228);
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
		Engine.instruction_map.put("CZ", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(204);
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
		Engine.instruction_map.put("CNZ", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				asm.addMC(196);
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
	}
}
