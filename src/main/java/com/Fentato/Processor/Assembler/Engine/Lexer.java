/*
 * Splits assembly source into a list of token strings and, separately, records the source line of
 * each token. Characters below 0xff that data.VALID_CHARACTER rejects end a token, and
 * data.INVALID_CHARACTER decides which of them are dropped rather than kept as tokens.
 * analyzeFalse repeats the splitting rules of analyze, so both give the same count for the same
 * text.
 */
package com.Fentato.Processor.Assembler.Engine;

import com.Fentato.Processor.Assembler.Engine.data.data;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;

import java.util.ArrayList;

public class Lexer {

    static public ArrayList<String> analyze(String program) {
        StringBuilder str = new StringBuilder(program + ' ');
        int index = 0, start = 0, vector = 0;
        char ch;
        String newStr;
        ArrayList<String> code = new ArrayList<String>();

        while (index < str.length()) {
            ch = str.charAt(index);
            if (ch < 0xff && data.VALID_CHARACTER[ch] == false) {
                try {
                    // Two adjacent separators give an empty slice, whose charAt(0) throws; the
                    // empty catch drops it.
                    newStr = str.substring(start, index);
                    if (data.INVALID_CHARACTER[newStr.charAt(0)] == false) {
                        if (vector != 0) {
                            vector = 0;
                            // After a data.ID_CALLER key, a non-hex token such as a name is
                            // preceded by a "#" entry, while a hex literal like 2000H is added as
                            // is.
                            if (isHex(newStr.toUpperCase()) == false) {
                                code.add("#");
                                code.add(newStr);
                            } else code.add(newStr);
                            vector = 0;
                        } else code.add(newStr);
                        if (data.ID_CALLER.containsKey(newStr.toUpperCase()))
                            vector = 1;
                    }
                } catch (Exception e) {
                }
                if (data.INVALID_CHARACTER[ch] == false) {
                    // A colon marks a label: the previous token is replaced by "*" and re-added
                    // after it, so LOOP followed by a colon yields "*", "LOOP", and the colon is
                    // not kept.
                    if (ch == ':') {
                        // label: mark the preceding token with "*"
                        if (code.size() > 0) {
                            newStr = code.get(code.size() - 1);
                            code.set(code.size() - 1, "*");
                            code.add(newStr);
                        } else code.add(String.valueOf(ch));
                    } else code.add(String.valueOf(ch));
                    // A kept separator cancels a pending ID_CALLER mark.
                    vector = 0;
                }
                start = index + 1;
            }
            index++;
        }
        return code;
    }

    static public void analyzeFalse(String program) {
        StringBuilder str = new StringBuilder(program + ' ');
        int index = 0, start = 0, vector = 0, lineNo = 1;
        char ch;
        String newStr;

        while (index < str.length()) {
            ch = str.charAt(index);
            if (ch < 0xff && data.VALID_CHARACTER[ch] == false) {
                try {
                    newStr = str.substring(start, index);
                    if (data.INVALID_CHARACTER[newStr.charAt(0)] == false) {
                        // Appends one line number wherever analyze adds an entry, including the
                        // "#" and label cases, so the n-th number added here belongs to token n.
                        ErrorHandler.LEX_LINE_INDEX.add(lineNo);
                        if (vector != 0) {
                            vector = 0;
                            if (isHex(newStr.toUpperCase()) == false) {
                                ErrorHandler.LEX_LINE_INDEX.add(lineNo);
                            }
                            vector = 0;
                        }
                        if (data.ID_CALLER.containsKey(newStr.toUpperCase()))
                            vector = 1;
                    }
                } catch (Exception e) {
                }
                if (data.INVALID_CHARACTER[ch] == false) {
                    ErrorHandler.LEX_LINE_INDEX.add(lineNo);
                    vector = 0;
                }
                start = index + 1;
            }
            if (ch == '\n') {
                // Incremented after the newline is handled, so a kept newline counts on the line
                // it ends.
                lineNo++;
            }
            index++;
        }
    }
    static public boolean isHex(String str) {
        String hex;
        // Strips one trailing H and then needs an int in base 16, so "H" alone or anything above
        // 7FFFFFFF gives false; callers pass upper case.
        hex=(str.charAt(str.length()-1)=='H')?str.substring(0,str.length()-1):str;
        try {
            Integer.parseInt(hex, 16);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
