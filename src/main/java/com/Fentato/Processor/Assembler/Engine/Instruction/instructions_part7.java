package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

public class instructions_part7 {
    public static void instructions(){
        Engine.instruction_map.put("SUB", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // The register code is added to the base opcode: SUB B gives 0x90 and SUB A gives
                // 0x97.
                assembler.addMC(0x90 + data.getR(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SUI", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Two bytes: the opcode, then the 8-bit immediate parsed from the following token.
                assembler.addMC(0xd6);
                assembler.addMC(converter.str2int8bit(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("XCHG", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // XCHG and XTHL take no operand and emit a single byte.
                assembler.addMC(0xeb);
            }
        });
        Engine.instruction_map.put("XRA", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Same base-plus-register scheme: XRA A gives 0xa8 + 7 = 0xaf.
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
