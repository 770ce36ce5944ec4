package com.Fentato.Processor.Assembler.Engine;

import com.Fentato.Processor.Assembler.Engine.Instruction.InstructionBank;
import com.Fentato.Processor.Assembler.Engine.Instruction.Instructions;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part2;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part3;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part4;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part5;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part6;
import com.Fentato.Processor.Assembler.Engine.Instruction.instructions_part7;

import java.util.HashMap;

public class Engine {

    /**
     * Must stay above the static block: static initializers run in textual order, so the map
     * exists before the instruction parts run.
     */
    public static HashMap<String, InstructionBank> instruction_map = new HashMap<String, InstructionBank>();

    static {
        Instructions.directivesAndAciToCnz();
        instructions_part2.instructions();
        instructions_part3.instructions();
        instructions_part4.instructions();
        instructions_part5.instructions();
        instructions_part6.instructions();
        instructions_part7.instructions();
    }
}
