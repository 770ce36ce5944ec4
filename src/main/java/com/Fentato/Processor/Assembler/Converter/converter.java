/*
 * Converts between numeric text and ints for the assembler and for a calculator. The assembler
 * parsers pick hex, decimal or binary from a literal's last letter and report problems through
 * ErrorHandler instead of throwing. int2str prints values as fixed-width uppercase hex. The
 * calculator helpers convert one radix to another and return an empty string when parsing fails.
 */
package com.Fentato.Processor.Assembler.Converter;

import com.Fentato.Processor.Assembler.Engine.data.data;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;

public class converter {

    //NUMBER CONVERSION
    //String to Number
    static public int str2int8bit(String val) {
        int value = 0, lenght = val.length() - 1;
        String str = val.toUpperCase();

        try {
            if(lenght==0){
                value = Integer.parseInt(str,16);
            }else{

                if (str.charAt(lenght) == 'B')
                    ErrorHandler.addWarning("Binary '" + str + "': use " + str + "H for Hex.");
                else if (str.charAt(lenght) == 'D')
                    ErrorHandler.addWarning("Decimal '" + str + "': use " + str + "H for Hex.");
                switch (str.charAt(lenght)) {
                    case 'H':
                        value = Integer.parseInt(str.substring(0, lenght),16);
                        break;
                    case 'D':
                        value = Integer.parseInt(str.substring(0, lenght));
                        break;
                    case 'B':
                        value = binary_string2int(str.substring(0, lenght));
                        break;
                    default: value = Integer.parseInt(str,16);
                }
            }
        } catch (Exception e) {
            ErrorHandler.addError("Invalid digit: \"" + str + "\"");
        }
        if (value > 255) ErrorHandler.addError("Invalid 8bit data: \"" + str + "\" Too large");
        return value;
    }

    /**
     * Same rules with a 65535 limit; "10000H" logs too large and returns 65536.
     */
    static public int str2int16bit(String val) {
        int value = 0, lenght = val.length() - 1;
        String str = val.toUpperCase();

        try {
            if(lenght==0){
                value = Integer.parseInt(str,16);
            }else{

                if (str.charAt(lenght) == 'B')
                    ErrorHandler.addWarning("Binary '" + str + "': use " + str + "H for Hex.");
                else if (str.charAt(lenght) == 'D')
                    ErrorHandler.addWarning("Decimal '" + str + "': use " + str + "H for Hex.");
                switch (str.charAt(lenght)) {
                    case 'H':
                        value = Integer.parseInt(str.substring(0, lenght),16);
                        break;
                    case 'D':
                        value = Integer.parseInt(str.substring(0, lenght));
                        break;
                    case 'B':
                        value = binary_string2int(str.substring(0, lenght));
                        break;
                    default: value = Integer.parseInt(str,16);
                }
            }
        } catch (Exception e) {
            ErrorHandler.addError("Invalid digit: \"" + str + "\"");
        }
        if (value > 65535) ErrorHandler.addError("Invalid 16bit data: \"" + str + "\" Too large");
        return value;
    }

    static public int hex_string2int(String val) {
        int value = 0;
        char[] c = (val.toCharArray());

        for (char i : c) {
            // Digits accumulate left to right through the data tables; a rejected character logs
            // an error and is skipped rather than ending the parse.
            if (data.VALID_HEX_VALUE[i]) value = value * 16 + data.HEX_VALUE[i];
            else ErrorHandler.addError("Invalid Hex value: \"" + val + "\"");
        }
        return value;
    }
    static public int binary_string2int(String val){
        int value = 0;
        char[] c = (val.toCharArray());

        for (char i : c) {
            // E.g. "101" gives 5; other characters log an error and are skipped.
            if (i == '1') value = value * 2 + 1;
            else if (i == '0') value = value * 2;
            else ErrorHandler.addError("Invalid binary value: \"" + val + "\"");
        }
        return value;
    }

    static public String int2str(int val) {
        // Keeps the low byte, padded to two digits: 5 gives "05", 300 gives "2C", -1 gives "FF".
        String str = Integer.toHexString(val & 0xFF).toUpperCase();
        for (int i = str.length(); i < 2; i++) str = "0" + str;
        return str;
    }

    static public String int2str(int val, int size) { // eg:size=2-->00,02,0F,3A, size=3-->005,2EB
        String str = null;
        int i, temp = 0;

        // Mask of size*4 low bits, e.g. 0xFFF for size 3, so 0x1234 prints as "234".
        for (i = 0; i < size * 4; i++) temp |= (1 << i);

        str = Integer.toHexString(val & temp).toUpperCase();
        for (i = str.length(); i < size; i++) str = "0" + str;

        return str;
    }

    //CALCULATOR SUPPORT
    //hex to decimal
    public static String decimelD2H(String val) {
        // Exceptions are swallowed here and in the helpers below, so "" means the input did not
        // parse; e.g. "1F" gives "31".
        String str = "";
        try {
            str = String.valueOf(Integer.parseInt(val, 16));
        } catch (Exception e) {
        }
        return str;
    }

    //decimal to Hex
    public static String hexD2H(String val) {
        String str = "";
        try {
            // "-1" prints as FFFFFFFF, the 32-bit two's complement.
            str = Integer.toHexString(Integer.parseInt(val));
        } catch (Exception e) {
        }
        return (str.toUpperCase());
    }

    //binary to decimal
    public static String decimelD2B(String val) {
        String str = "";

        try {
            str = String.valueOf(binary_string2intNoWarning(val));
        } catch (Exception e) {
        }
        return str;
    }

    //decimal to binary
    public static String binaryD2B(String val) {
        String str = "";
        try {
            // Negative input gives all 32 bits, so "-1" yields thirty-two ones.
            str = Integer.toBinaryString((Integer.parseInt(val)));
        } catch (Exception e) {
        }
        return (str);
    }

    //hex to binary
    public static String binaryB2H(String val) {
        String str = "";
        try {
            str = Integer.toBinaryString((Integer.parseInt(val, 16)));
        } catch (Exception e) {
        }
        return (str);
    }

    //binary to hex
    public static String hexB2H(String val) {
        String str = "";
        try {
            str = Integer.toHexString((binary_string2intNoWarning(val)));
        } catch (Exception e) {
        }
        return (str.toUpperCase());
    }

    static public int binary_string2intNoWarning(String val){
        // Unlike binary_string2int, this logs nothing and throws NumberFormatException on empty or
        // non-binary text, which the calculator helpers catch.
        return Integer.parseInt(val,2);
    }
}
