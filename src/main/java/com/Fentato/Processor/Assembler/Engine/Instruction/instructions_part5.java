package com.Fentato.Processor.Assembler.Engine.Instruction;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Engine.Engine;

public class instructions_part5 {
    public static void instructions(){
        // Registers the one-byte return and restart mnemonics. A later put with the same key would
        // replace these entries.
        Engine.instruction_map.put("RET", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                // RET is written in decimal here: 201 is 0xc9, the unconditional return.
                assembler.addMC(201);
            }
        });
        // Conditional returns differ only in the condition field in bits 5-3. The opcode is 0xc0 +
        // 8 * condition: RNZ 0xc0, RZ 0xc8, RNC 0xd0, RC 0xd8, RPO 0xe0, RPE 0xe8, RP 0xf0, RM
        // 0xf8.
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
        // RIM and SIM (0x20, 0x30) take no operand, so only the opcode byte is emitted.
        Engine.instruction_map.put("RIM", new InstructionBank() {
            @Override
            public void generate(Assembler assembler) {
                assembler.addMC((byte) 0x20);
            }
        });
        // Restart opcodes put the vector number in bits 5-3. RST n is 0xc7 + 8 * n, so RST5 is
        // 0xc7 + 40 = 0xef.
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
                Engine.instruction_map.get("RST" + assembler.getNextIns()).generate(assembler);
            }
        });
    }
}
