package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.data.data;

public class instructions_part6 {
    /**
     * Shared scratch for the 16-bit operand. Each SHLD or STA overwrites it before reading it, so
     * nothing carries over between instructions.
     */
    public static int operand = 0;
    public static void instructions(){
        Engine.instruction_map.put("SBB", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // The register code 0-7 fills the low three bits: SBB M gives 0x98 + 6 = 0x9e.
                assembler.addMC(0x98 + data.getR(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SBI", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // The opcode comes first, then the 8-bit immediate parsed from the next token.
                assembler.addMC(0xde);
                assembler.addMC(converter.str2int8bit(assembler.getNextIns()));
            }
        });
        Engine.instruction_map.put("SHLD", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC((byte) 0x22);
                // The address is emitted low byte first: 0x1234 becomes 0x34, then 0x12.
                operand = converter.str2int16bit(assembler.getNextIns());
                assembler.addMC(operand & 0xff);
                assembler.addMC((operand & 0xff00) >> 8);
            }
        });
        Engine.instruction_map.put("SIM", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC((byte) 0x30);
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
                assembler.addMC((byte) 0x32);
                // Same three-byte layout as SHLD: opcode, low address byte, high address byte.
                operand = converter.str2int16bit(assembler.getNextIns());
                assembler.addMC(operand & 0xff);
                assembler.addMC((operand & 0xff00) >> 8);
            }
        });
        Engine.instruction_map.put("STAX", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // Only BC or DE pass getRP2. The pair index goes in the high nibble with 2 below
                // it, so B gives 0x02 and D gives 0x12.
                assembler.addMC(data.getRP2(assembler.getNextIns(),0, 2));
            }
        });
        Engine.instruction_map.put("STC", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC((byte) 0x37);
            }
        });
    }
}
