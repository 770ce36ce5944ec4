/*
 * Holds one shared, public map from string keys to InstructionBank entries, created empty; loading
 * the class runs seven Instructions setup methods once, in the listed order, from its static
 * block.
 */
package com.Fentato.Processor.Assembler.Engine;

import com.Fentato.Processor.Assembler.Engine.Instruction.InstructionBank;
import com.Fentato.Processor.Assembler.Engine.Instruction.Instructions;

import java.util.HashMap;

public class Engine {

    public static HashMap<String, InstructionBank> instruction_map = new HashMap<String, InstructionBank>();

    static {
        Instructions.directivesAndAciToCnz();
        Instructions.cmaToInx();
        Instructions.jmpToLxi();
        Instructions.movToRrc();
        Instructions.retToRst();
        Instructions.sbbToStc();
        Instructions.subToXthl();
    }
}
