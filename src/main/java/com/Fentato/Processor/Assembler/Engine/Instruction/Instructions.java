/*
 * Fills Engine.instruction_map with one anonymous InstructionBank per 8085 mnemonic, plus the '*'
 * label directive and ORG, so the engine can look up a token and call generate on the current
 * Assembler. Each handler reads its operand tokens in order with getNextIns and appends bytes with
 * addMC, and every 16-bit value goes out low byte first. Jump and call handlers encode either a
 * numeric address or, after a '#' token, a pending label reference (reqId) with two zero
 * placeholder bytes. A mnemonic can only be assembled after the registration method that adds it
 * has run, and all handlers share the static scratch fields.
 */
package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

/**
 * All members are static, so the registration methods are called on the class itself and every
 * handler shares the scratch fields declared here.
 */
public class Instructions {
	/**
	 * Scratch 16-bit operand for jumps, calls, LDA, LHLD and LXI; it is set and used within one
	 * generate call, so it carries nothing from one instruction to the next.
	 */
	public static int address;
	/**
	 * Scratch copy of the first operand token of a jump or call, kept so it can be tested against
	 * '#' and, failing that, parsed as an address.
	 */
	public static String string = "";
	/**
	 * Registers the '*' and ORG directives, then ACI through CNZ: immediate and register
	 * arithmetic and the conditional calls.
	 */
	public static void directivesAndAciToCnz(){
		Engine.instruction_map.put("*", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// The next token is the label name, and its address is pcx+past_code_position, the
				// same sum ORG sets up, so labels after an ORG get the requested absolute address;
				// no bytes are emitted.
				asm.putId(asm.getNextIns(),asm.pcx+asm.past_code_position);
			}
		});
		Engine.instruction_map.put("ORG", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Logs the number of bytes emitted since the last origin (current PC minus the PC
				// saved in position). Each ORG therefore adds two entries to org_trace: that block
				// length, then the new origin address.
				asm.org_trace.add(asm.getPC()-asm.position);
				// Saves where the new block starts so the next ORG can compute this block's
				// length.
				asm.position = asm.getPC();
				// pcx is kept relative to past_code_position so that the sum gives back the
				// requested origin: a parsed target of 0x2000 with past_code_position 0x10 sets
				// pcx to 0x1FF0.
				asm.pcx = converter.str2int16bit(asm.getNextIns())-asm.past_code_position;
				asm.org_trace.add(asm.pcx+asm.past_code_position);
				
			}
		});
		Engine.instruction_map.put("ACI", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
				// Immediate form: fixed opcode 206 (0xCE), then one byte from str2int8bit, two
				// bytes in total; ADI, ANI, CPI, IN, OUT, ORI, SBI, SUI and XRI follow the same
				// pattern.
				asm.addMC(206);
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("ADC", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				// Register form: the code from data.getR is added to base 136 (0x88), so code 7
				// gives 143 (0x8F); any code above 7 would run into the next opcode group.
				asm.addMC(data.getR(asm.getNextIns())+136);
			}
			
		});
		Engine.instruction_map.put("ADD", new InstructionBank(){

			@Override
			public void generate(Assembler asm) {
				// Same scheme as ADC with base 128 (0x80); the two opcodes differ only in bit 3.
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
				// Register code added to base 160 (0xA0), one byte.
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
				// Three bytes in all: opcode 205 (0xCD) followed by a 16-bit target.
				asm.addMC(205);
				string = asm.getNextIns();
				// "#" marks a label; its address is filled in later
				if(string.equals("#")){
					// reqId gets the label name, which is the token after '#', and the PC as it
					// stands after the opcode byte and before the two placeholder bytes are added.
					asm.reqId(asm.getNextIns(),asm.getPC());
					// The zero bytes keep the instruction three bytes long, so addresses after it
					// stay correct while the label is still unresolved.
					asm.addMC(0);
					asm.addMC(0);				
				}else{
					address = converter.str2int16bit(string);
					// Little-endian split: an address of 0x2050 is emitted as 0x50 and then 0x20.
					asm.addMC(address&0x00ff);
					asm.addMC((address&0xff00)>>8);
				}
			}
		});
		// CC through CNZ repeat CALL's operand handling and differ only in the opcode byte.
		Engine.instruction_map.put("CC", new InstructionBank(){
			@Override
			public void generate(Assembler asm) {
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
		// The conditional-call opcodes step by 8 from 196 (0xC4): CNZ 196, CZ 204, CNC 212, CC
		// 220, CPO 228, CPE 236, CP 244 and CM 252.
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
	
	/**
	 * Registers CMA through INX: single fixed bytes, compare forms, and increment, decrement and
	 * double-add forms whose opcode comes entirely from the data helpers.
	 */
	public static void cmaToInx(){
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
				// Register code added to base 0xB8, the same scheme as ADD with a different base.
				asm.addMC(data.getR(asm.getNextIns())+0xb8);
			}
			
		});
		Engine.instruction_map.put("CPI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Opcode 0xFE plus one immediate byte.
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
				// The pair name and a low constant go to data.getRP, and its result is emitted
				// unchanged as the single opcode byte; DCX and INX use the same call with 0xB and
				// 0x3.
				asm.addMC(data.getRP(asm.getNextIns(),0,0x9));
			}
		});
		Engine.instruction_map.put("DCR", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The three-argument data.getR result is the whole opcode byte, unlike the
				// two-argument form, to which other handlers add a base; INR uses the same call
				// with 0x4.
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
				// Opcode 0xDB, then the port number as one byte.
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
	/**
	 * Registers JMP, the conditional jumps and the direct-address loads LDA, LDAX, LHLD and LXI.
	 */
	public static void jmpToLxi(){
		Engine.instruction_map.put("JMP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Same operand handling as CALL, including the '#' label case, with opcode 195
				// (0xC3).
				asm.addMC(195);
				string = asm.getNextIns();
				// "#" marks a label; its address is filled in later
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
		// The conditional-jump opcodes step by 8 from 194 (0xC2): JNZ 194, JZ 202, JNC 210, JC
		// 218, JPO 226, JPE 234, JP 242 and JM 250, each 2 below the matching conditional call.
		Engine.instruction_map.put("JC", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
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
				// Unlike the jump and call handlers, this one has no '#' branch, so the operand
				// has to be a numeric address string; LHLD, STA and SHLD work the same way.
				address = converter.str2int16bit(asm.getNextIns());
				asm.addMC(address&0x00ff);
				asm.addMC((address&0xff00)>>8);
			}
		});
		Engine.instruction_map.put("LDAX", new InstructionBank() {
			
			@Override
			public void generate(Assembler asm) {
				// Uses data.getRP2 rather than getRP for the pair, with low constant 0xA; STAX
				// uses the same helper with 0x2, so the two opcodes differ only in bit 3.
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
				// The pair token has to come before the value token because getNextIns hands out
				// tokens in order; the result is the opcode and then two immediate bytes, low
				// first.
				asm.addMC(data.getRP(asm.getNextIns(), 0, 0x1));
				address = converter.str2int16bit(asm.getNextIns());
				asm.addMC(address&0x00ff);
				asm.addMC((address&0xff00)>>8);
			}
		});
	}
	/**
	 * Scratch register codes for MOV, destination and source; meaningful only during one MOV
	 * generate call.
	 */
	public static int dstReg;
	public static int srcReg;
	/**
	 * Registers MOV through RRC: register moves, immediates, logic, I/O, stack and rotate
	 * instructions.
	 */
	public static void movToRrc(){
		Engine.instruction_map.put("MOV", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The destination is read first because MOV's operand tokens arrive as
				// destination, then source.
				dstReg = data.getR(asm.getNextIns());
				// The expression below groups as ((even part of dstReg)/2+4)<<4 |
				// ((dstReg%2)*8+srcReg), since + binds before << and << before |; for codes 0-7
				// this equals 0x40+dstReg*8+srcReg. Example: dstReg 7 and srcReg 0 give (6/2+4)<<4
				// = 0x70, OR 8 = 0x78.
				srcReg = data.getR(asm.getNextIns());
				// opcode layout 01 DDD SSS
				asm.addMC((dstReg%2 == 0 ? dstReg : dstReg-1)/2+0x04<<4|((dstReg%2)*0x08)+srcReg);
			}
		});
		Engine.instruction_map.put("MVI", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// The opcode comes from the three-argument data.getR with 0x06, and the one-byte
				// immediate follows it.
				asm.addMC(data.getR(asm.getNextIns(), 0, 0x06));
				asm.addMC(converter.str2int8bit(asm.getNextIns()));
			}
		});
		Engine.instruction_map.put("NOP", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// NOP is a single zero byte.
				asm.addMC(0);
			}
		});
		Engine.instruction_map.put("ORA", new InstructionBank() {
			@Override
			public void generate(Assembler asm) {
				// Register code added to base 0xB0.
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
				// POP and PUSH make the same data.getRP1 call except for the last constant (0x1
				// versus 0x5); one byte is emitted.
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
    /**
     * Registers RET, the conditional returns, RIM and the restart instructions, with RST
     * dispatching to RST0 through RST7.
     */
    public static void retToRst(){
        Engine.instruction_map.put("RET", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Unconditional return, opcode 201 (0xC9), no operands.
                assembler.addMC(201);
            }
        });
        // The conditional-return opcodes step by 8 from 0xC0: RNZ 0xC0, RZ 0xC8, RNC 0xD0, RC
        // 0xD8, RPO 0xE0, RPE 0xE8, RP 0xF0 and RM 0xF8.
        Engine.instruction_map.put("RC", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xd8);
            }
        });
        Engine.instruction_map.put("RNC", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xd0);
            }
        });
        Engine.instruction_map.put("RP", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xf0);
            }
        });
        Engine.instruction_map.put("RM", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xf8);
            }
        });
        Engine.instruction_map.put("RPE", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xe8);
            }
        });
        Engine.instruction_map.put("RPO", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xe0);
            }
        });
        Engine.instruction_map.put("RZ", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xc8);
            }
        });
        Engine.instruction_map.put("RNZ", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xc0);
            }
        });
        Engine.instruction_map.put("RIM", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0x20);
            }
        });
        // Each RSTn opcode is 0xC7 + 8*n; for example RST5 is 0xC7 + 40 = 0xEF.
        Engine.instruction_map.put("RST0", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xc7);
            }
        });
        Engine.instruction_map.put("RST1", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xcf);
            }
        });
        Engine.instruction_map.put("RST2", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xd7);
            }
        });
        Engine.instruction_map.put("RST3", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xdf);
            }
        });
        Engine.instruction_map.put("RST4", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xe7);
            }
        });
        Engine.instruction_map.put("RST5", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xef);
            }
        });
        Engine.instruction_map.put("RST6", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xf7);
            }
        });
        Engine.instruction_map.put("RST7", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xff);
            }
        });
        // "RST 5" is read as RST5; a number outside 0-7 finds no entry and is an invalid command.
        Engine.instruction_map.put("RST", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // The operand token is consumed here and never reaches the numbered handler, which
                // emits its own single byte. The lookup depends on RST0 through RST7 already being
                // in the map, and they are added above in this same method.
                Engine.instruction_map.get("RST" + assembler.getNextIns()).generate(assembler);
            }
        });
    }
    /**
     * Scratch 16-bit operand for SHLD and STA, used only within one generate call.
     */
    public static int operand = 0;
    /**
     * Registers SBB through STC: subtract with borrow, direct stores and a few single-byte
     * operations.
     */
    public static void sbbToStc(){
        Engine.instruction_map.put("SBB", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Register code added to base 0x98.
                assembler.addMC(0x98 + data.getR(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SBI", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xde);
                assembler.addMC(converter.str2int8bit(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SHLD", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Opcode 0x22 and then the address low byte first, three bytes in total.
                assembler.addMC(0x22);
                operand = converter.str2int16bit(assembler.getNextIns());
                assembler.addMC(operand & 0xff);
                assembler.addMC((operand & 0xff00) >> 8);
            }
        });
        Engine.instruction_map.put("SIM", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0x30);
            }
        });
        Engine.instruction_map.put("SPHL", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xf9);
            }
        });
        Engine.instruction_map.put("STA", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0x32);
                operand = converter.str2int16bit(assembler.getNextIns());
                assembler.addMC(operand & 0xff);
                assembler.addMC((operand & 0xff00) >> 8);
            }
        });
        Engine.instruction_map.put("STAX", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Same helper as LDAX with low constant 2 in place of 0xA.
                assembler.addMC(data.getRP2(assembler.getNextIns(),0, 2));
            }
        });
        Engine.instruction_map.put("STC", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0x37);
            }
        });
    }
    /**
     * Registers SUB, SUI and the exchange and XOR instructions.
     */
    public static void subToXthl(){
        Engine.instruction_map.put("SUB", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Register code added to base 0x90; XRA below uses the same scheme with 0xA8.
                assembler.addMC(0x90 + data.getR(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SUI", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xd6);
                assembler.addMC(converter.str2int8bit(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("XCHG", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xeb);
            }
        });
        Engine.instruction_map.put("XRA", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xa8 + data.getR(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("XRI", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xee);
                assembler.addMC(converter.str2int8bit(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("XTHL",new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC(0xe3);
            }
        });
    }
}
