package com.talrovik.mp_8085.functions.assistant;

/**
 * Tables of the instruction assistant. cmd and arg_type are parallel arrays: arg_type[i] is the
 * operand kind of cmd[i], as IDE's command list reads it.
 */
public class AssistantData {

    public static String[] cmd = {
            "ACI", "ADC", "ADD", "ADI", "ANA", "ANI", "CALL", "CC", "CM", "CMA", "CMC", "CMP",
            "CNC", "CNZ", "CP", "CPE", "CPI", "CPO", "CZ", "DAA", "DAD", "DCR", "DCX", "DI",
            "EI", "HLT", "IN", "INR", "INX", "JC", "JM", "JMP", "JNC", "JNZ", "JP", "JPE",
            "JPO", "JZ", "LDA", "LDAX", "LHLD", "LXI", "MOV", "MVI", "NOP", "ORA", "ORI", "OUT",
            "PCHL", "POP", "PUSH", "RAL", "RAR", "RC", "RET", "RIM", "RLC", "RM", "RNC", "RNZ",
            "RP", "RPE", "RPO", "RRC", "RST", "RZ", "SBB", "SBI", "SHLD", "SIM", "SPHL", "STA",
            "STAX", "STC", "SUB", "SUI", "XCHG", "XRA", "XRI", "XTHL"
    };

    //1-r, 2-r r, 3-rp, 4-r data8, 5-data8, 6-data16, 7-r data16, 8-rp data16, 9-none, 10-rst, 11-rp2, 12-rp3
    public static int[] arg_type = {
            5, 1, 1, 5, 1, 5, 6, 6, 6, 9, 9, 1,
            6, 6, 6, 6, 5, 6, 6, 9, 3, 1, 3, 9,
            9, 9, 5, 1, 3, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 12, 6, 8, 2, 4, 9, 1, 5, 5,
            9, 11, 11, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 10, 9, 1, 5, 6, 9, 9, 6,
            12, 9, 1, 5, 9, 1, 5, 9
    };

    public static String[] OP_R = {"A", "B", "C", "D", "E", "H", "L", "M"};

    public static String[] OP_RP = {"BC", "DE", "HL", "SP"};

    /**
     * The pairs of PUSH and POP.
     */
    public static String[] OP_RP2 = {"BC", "DE", "HL", "PSW"};

    /**
     * The pairs of LDAX and STAX.
     */
    public static String[] OP_RP3 = {"BC", "DE"};

    public static String[] OP_RST = {"0", "1", "2", "3", "4", "5", "6", "7"};
}
