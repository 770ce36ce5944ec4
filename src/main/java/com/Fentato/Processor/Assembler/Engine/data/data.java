/*
 * Builds static lookup tables for an assembler in one static initializer: character classes, hex
 * digit values, case folding, and codes for registers and register pairs. The encoder methods use
 * these tables to turn a register or pair name into opcode bits. When a name is bad, they record a
 * message with ErrorHandler and return 0.
 */
package com.Fentato.Processor.Assembler.Engine.data;

import com.Fentato.Processor.ErrorHandler.ErrorHandler;

import java.util.HashMap;

public class data {
    /**
     * Indexed by character code. It marks letters, digits and underscore.
     */
    public static boolean[] VALID_CHARACTER = new boolean[256];
    public static boolean[] INVALID_CHARACTER = new boolean[256];
    public static boolean[] VALID_HEX_VALUE = new boolean[128];
    public static byte[] HEX_VALUE = new byte[128];
    public static byte[] CAPITAL_CHAR = new byte[128];
    public static byte[] REGISTER = new byte[128];
    /**
     * Its keys are the upper-case jump and call mnemonics, each mapped to true.
     */
    public static HashMap<String, Boolean> ID_CALLER = new HashMap<String, Boolean>();
    public static byte[] RP = new byte[128];
    static {
        // Every REGISTER and RP entry starts at 10, which acts as the "not a register" marker. The
        // encoders test for values below 10.
        int a;
        for(a = 0; a < REGISTER.length; a++){
            REGISTER[a] = 10;
            RP[a] = 10;
        }
        // Pair indices are 0 to 3 for B, D, H and S or P. The letter case doesn't matter.
        RP['b'] = 0;
        RP['B'] = 0;
        RP['d'] = 1;
        RP['D'] = 1;
        RP['h'] = 2;
        RP['H'] = 2;
        RP['s'] = 3;
        RP['S'] = 3;
        RP['p'] = 3;
        RP['P'] = 3;
        // These are 8080-style register codes, and M is code 6.
        REGISTER['a'] = 7;
        REGISTER['b'] = 0;
        REGISTER['c'] = 1;
        REGISTER['d'] = 2;
        REGISTER['e'] = 3;
        REGISTER['h'] = 4;
        REGISTER['l'] = 5;
        REGISTER['m'] = 6;

        REGISTER['A'] = 7;
        REGISTER['B'] = 0;
        REGISTER['C'] = 1;
        REGISTER['D'] = 2;
        REGISTER['E'] = 3;
        REGISTER['H'] = 4;
        REGISTER['L'] = 5;
        REGISTER['M'] = 6;
        // These four characters act as separators between tokens.
        INVALID_CHARACTER[' '] = true;
        INVALID_CHARACTER['\n'] = true;
        INVALID_CHARACTER['\t'] = true;
        INVALID_CHARACTER[','] = true;
        VALID_CHARACTER['_'] = true;
        for(a = 'A'; a <= 'Z'; a++){
            VALID_CHARACTER[a] = true;
        }
        for(a = 'a'; a <= 'z'; a++){
            VALID_CHARACTER[a] = true;
        }
        for(a = '0'; a <= '9'; a++){
            VALID_CHARACTER[a] = true;
        }
        // Every entry maps to itself except lower-case letters, which drop by 32. For example 'q'
        // (113) maps to 81, which is 'Q'.
        for(a = 0; a < CAPITAL_CHAR.length; a++){
            CAPITAL_CHAR[a] = (byte) a;
        }
        for(a = 'a'; a <= 'z'; a++){
            CAPITAL_CHAR[a] = (byte) (a - 32);
        }
        ID_CALLER.put("JMP", true);
        ID_CALLER.put("JZ", true);
        ID_CALLER.put("JNZ", true);
        ID_CALLER.put("JC", true);
        ID_CALLER.put("JNC", true);
        ID_CALLER.put("JP", true);
        ID_CALLER.put("JM", true);
        ID_CALLER.put("JPO", true);
        ID_CALLER.put("JPE", true);
        ID_CALLER.put("CALL", true);
        ID_CALLER.put("CZ", true);
        ID_CALLER.put("CNZ", true);
        ID_CALLER.put("CC", true);
        ID_CALLER.put("CNC", true);
        ID_CALLER.put("CP", true);
        ID_CALLER.put("CM", true);
        ID_CALLER.put("CPO", true);
        ID_CALLER.put("CPE", true);
        for(a = '0'; a <= '9'; a++){
            VALID_HEX_VALUE[a] = true;
        }
        for(a = 'A'; a <= 'f'; a++){
            VALID_HEX_VALUE[a] = true;
        }
        for(a = 'a'; a <= 'f'; a++){
            VALID_HEX_VALUE[a] = true;
        }
        for(a = '0'; a <= '9'; a++){
            HEX_VALUE[a] = (byte) (a - '0');
        }
        for(a = 'A'; a <= 'f'; a++){
            HEX_VALUE[a] = (byte) (a - 'A' + 10);
        }
        for(a = 'a'; a <= 'f'; a++){
            HEX_VALUE[a] = (byte) (a - 'a' + 10);
        }
    }
    // Register pair index (plus highBase) goes into the high nibble; odd registers set bit 3 of lowNibble.
    public static byte getR(String d, int highBase, int lowNibble){
        // Because the length check comes first, an empty name fails without calling charAt. Only
        // the single letters in REGISTER pass, in either case.
        if(d.length() == 1 && data.REGISTER[d.charAt(0)] < 10){
            byte temp = data.REGISTER[d.charAt(0)];
            // Each pair holds an even and an odd register, and the odd one adds 8 to the low
            // nibble. With highBase 0 and lowNibble 1, B gives 0x01 and C gives 0x09.
            if(temp %2 == 0){
                temp = (byte) (((highBase + temp / 2) << 4) | lowNibble);
            }else{
                temp = (byte) (((highBase + (temp - 1) / 2) << 4) | (lowNibble + 8));
            }
            return temp;
        }else {
            // After an error the method falls through and returns 0. The caller still gets a byte.
            ErrorHandler.addError("Invalid Register: \"" + d + "\"");
        }
        return 0;
    }
    /**
     * BC with highBase 0 and lowNibble 1 gives 0x01.
     */
    public static byte getRP(String d, int highBase, int lowNibble){
        String s = d.toUpperCase();
        // The pair is checked against an explicit list of spellings before RP is read. So for a
        // valid pair RP never returns the marker value 10, and SP picks index 3 through 'S'.
        if(!(s.equals("BC") || s.equals("B") || s.equals("DE") || s.equals("D") || s.equals("HL") || s.equals("H") || s.equals("SP"))){
            ErrorHandler.addError("Wrong Register Pair: \"" + s + "\"");
            return 0;
        }
        // Only the first character picks the pair, so BC and B give the same code. HL with highBase
        // 0 and lowNibble 1 gives 0x21.
        return (byte) (((highBase + RP[s.charAt(0)]) << 4) | lowNibble);
    }
    public static byte getRP1(String d, int highBase, int lowNibble){
        String s = d.toUpperCase();
        if(!(s.equals("BC") || s.equals("B") || s.equals("DE") || s.equals("D") || s.equals("HL") || s.equals("H") || s.equals("PSW"))){
            ErrorHandler.addError("Wrong Register Pair: \"" + s + "\"");
            return 0;
        }
        // PSW reads RP['P'], which is index 3. With highBase 12 and lowNibble 5 it gives 0xf5, and the
        // byte cast keeps only the low eight bits.
        return (byte) (((highBase + RP[s.charAt(0)]) << 4) | lowNibble);

    }
    public static byte getRP2(String d, int highBase, int lowNibble){
        String s = d.toUpperCase();
        // Only the BC and DE spellings pass here, so the high nibble is highBase plus 0 or 1. DE
        // with highBase 0 and lowNibble 2 gives 0x12.
        if(!(s.equals("BC") || s.equals("DE") || s.equals("B") || s.equals("D"))){
            ErrorHandler.addError("Wrong Register Pair: \"" + s + "\"");
            return 0;
        }
        return (byte) (((highBase + RP[s.charAt(0)]) << 4) | lowNibble);
    }
    /**
     * Returns the plain 0 to 7 register code with no nibble packing. For example "a" is
     * upper-cased to "A" and gives 7.
     */
    public static int getR(String d){
        String s = d.toUpperCase();
        // The table is read before the length check. An empty d therefore throws
        // StringIndexOutOfBoundsException rather than recording an error.
        byte temp = REGISTER[s.charAt(0)];
        if(temp < 10 && s.length() == 1){
            return temp;
        }else{
            ErrorHandler.addError("Invalid Register: \"" +  s + "\"");
        }
        return 0;
    }
}
