package com.talrovik.mp_8085.recomander;

import com.Fentato.Processor.Assembler.Engine.data.data;

import java.util.HashMap;

/**
 * Tables of the suggestion bar. COMMAND[state] is what the bar offers in each state: 0 the
 * mnemonics, 1 the registers, 2 the register pairs, 3 and 4 the next hex digit of 8-bit and 16-bit
 * data, which RecomHolder splices after the typed digits ("5" then "3H" gives "53H").
 */
public class Recomander {
    public static String[][] COMMAND = {
            {
                    "ACI", "ADC", "ADD", "ADI", "ANA", "ANI", "CALL", "CC", "CM", "CMA", "CMC", "CMP",
                    "CNC", "CNZ", "CP", "CPE", "CPI", "CPO", "CZ", "DAA", "DAD", "DCR", "DCX", "DI",
                    "EI", "HLT", "IN", "INR", "INX", "JC", "JM", "JMP", "JNC", "JNZ", "JP", "JPE",
                    "JPO", "JZ", "LDA", "LDAX", "LHLD", "LXI", "MOV", "MVI", "NOP", "ORA", "ORI", "OUT",
                    "PCHL", "POP", "PUSH", "RAL", "RAR", "RC", "RET", "RIM", "RLC", "RM", "RNC", "RNZ",
                    "RP", "RPE", "RPO", "RRC", "RST0", "RST1", "RST2", "RST3", "RST4", "RST5", "RST6",
                    "RST7", "RZ", "SBB", "SBI", "SHLD", "SIM", "SPHL", "STA", "STAX", "STC", "SUB",
                    "SUI", "XCHG", "XRA", "XRI", "XTHL"
            },
            {"A", "B", "C", "D", "E", "H", "L", "M"},
            {"BC", "DE", "HL", "SP", "PSW"},
            {"0H", "1H", "2H", "3H", "4H", "5H", "6H", "7H", "8H", "9H", "AH", "BH", "CH", "DH", "EH", "FH"},
            {"0H", "1H", "2H", "3H", "4H", "5H", "6H", "7H", "8H", "9H", "AH", "BH", "CH", "DH", "EH", "FH"}
    };

    public static int[] LENGTH = {
            COMMAND[0].length, COMMAND[1].length, COMMAND[2].length, COMMAND[3].length, COMMAND[4].length
    };

    /**
     * INPUT_TYPE[form][i] is the state for the i-th token of an instruction of that operand form,
     * token 0 being the mnemonic. Form 0 also stands for "no command found".
     */
    public static int[][] INPUT_TYPE = {
            {0},        //0-none
            {0, 1},     //1-r
            {0, 1, 1},  //2-r r
            {0, 2},     //3-rp
            {0, 1, 3},  //4-r data8
            {0, 3},     //5-data8
            {0, 4},     //6-data16 or label
            {0, 2, 4}   //7-rp data16
    };

    /**
     * Operand form of each mnemonic, parallel to COMMAND[0].
     */
    private static int[] FORM = {
            5, 1, 1, 5, 1, 5, 6, 6, 6, 0, 0, 1,
            6, 6, 6, 6, 5, 6, 6, 0, 3, 1, 3, 0,
            0, 0, 5, 1, 3, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 3, 6, 7, 2, 4, 0, 1, 5, 5,
            0, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 1, 5, 6, 0, 0, 6, 3, 0, 1,
            5, 0, 1, 5, 0
    };

    /**
     * Mnemonic to its operand form (a row of INPUT_TYPE).
     */
    public static HashMap<String, Integer> CMD_FORM = new HashMap<>();

    /**
     * Every prefix of a mnemonic to the position of the first mnemonic that starts with it, so the
     * bar scrolls to what is being typed.
     */
    public static HashMap<String, Integer> DATA_MAP = new HashMap<>();

    /**
     * True for the characters that end a token, as the assembler's lexer splits them.
     */
    public static boolean[] INVALID = new boolean[256];

    static {
        for (int i = 0; i < COMMAND[0].length; i++) {
            CMD_FORM.put(COMMAND[0][i], FORM[i]);
            for (int j = 1; j <= COMMAND[0][i].length(); j++) {
                String prefix = COMMAND[0][i].substring(0, j);
                if (!DATA_MAP.containsKey(prefix)) DATA_MAP.put(prefix, i);
            }
        }
        for (int a = 0; a < INVALID.length; a++) {
            INVALID[a] = !data.VALID_CHARACTER[a];
        }
    }

    /**
     * Number of operands of a mnemonic that is in CMD_FORM.
     */
    public static int getArgCount(String cmd) {
        return INPUT_TYPE[CMD_FORM.get(cmd)].length - 1;
    }
}
