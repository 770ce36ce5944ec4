/*
 * Removes line comments and block comments from source text. removeComment deletes matches of
 * Assembler.pattern. The other methods scan one character at a time with a small state machine,
 * delete each comment in place and step the index back so scanning resumes at the first character
 * after it. They differ in which newlines survive and in whether a given offset fell inside a
 * comment.
 */
package com.Fentato.Processor.Assembler.Engine;

import android.util.Log;

import com.Fentato.Processor.Assembler.Assembler;

import java.util.regex.Matcher;

public class CommentRemover {

    static public String removeComment(String str) {
        StringBuilder str2 = new StringBuilder(str);
        int i = 0;
        try {
            // Match offsets refer to the unchanged input, so i counts the characters already
            // deleted: matches at [2,5) and [8,10) delete [2,5) and then [5,7).
            Matcher matcher = Assembler.pattern.matcher(str);
            while (matcher.find()) {
                str2.delete(matcher.start() - i, matcher.end() - i);
                i = i + matcher.end() - matcher.start();
            }
        } catch (Exception e) {
            Log.d("***", e.getMessage());
        }
        return str2.toString();
    }

    static public String remove(final String str) {
        // Block comments go with both delimiters, while line comments go up to but not including
        // their newline, so only block comments change the line count.
        StringBuilder str2 = new StringBuilder(str);
        char ch, prev_ch = 0;
        int i = 0, start = 0, blockComment = 0, lineComment = 0;

        while (i < str2.length()) {
            ch = str2.charAt(i);

            if (blockComment == 0 && lineComment == 0) {
                if (prev_ch == '/') {
                    if (ch == '*') {
                        start = i - 1;
                        blockComment = 1;
                    } else if (ch == '/') {
                        start = i - 1;
                        lineComment = 1;
                    }
                }
            } else { //comment section
                //*********** end section ***********/
                if (prev_ch == '*' && ch == '/' && blockComment != 0) {

                    str2.delete(start, i + 1);
                    // i becomes start - 1, so the ++i below resumes at the character that followed
                    // the comment.
                    i = i - (i - start + 1);
                    // Clearing ch keeps the closing slash from pairing with the next character as
                    // a new opener.
                    ch = 0;
                    blockComment = 0;
                } else if (ch == '\n' && lineComment != 0) {

                    str2.delete(start, i);
                    i = i - (i - start + 1);
                    lineComment = 0;
                }
            }
            ++i;
            prev_ch = ch;
        }
        //Comment not terminated properly
        if (blockComment != 0 || lineComment != 0) {

            // An unclosed block, or a line comment with no final newline, deletes everything from
            // the opener to the end.
            str2.delete(start, str2.length());
        }
        return new String(str2);
    }

    static public String removeFalse(final String str) {
        // Like the one-argument remove, but a block comment is replaced by the newlines it
        // contained, so a comment spanning three lines leaves two bare newlines and later line
        // numbers stay put.
        StringBuilder str2 = new StringBuilder(str);
        char ch, prev_ch = 0;
        int i = 0, start = 0;
        boolean block = false, line = false;
        String newLine = "";


        while (i < str2.length()) {
            ch = str2.charAt(i);

            if (block == false && line == false) {
                if (prev_ch == '/') {
                    if (ch == '*') {
                        start = i - 1;
                        block = true;
                        newLine = "";
                    } else if (ch == '/') {
                        start = i - 1;
                        line = true;
                    }
                }
            } else { //comment section
                if (block != false && ch == '\n')
                    newLine += '\n';

                //*********** end section ***********/
                if (prev_ch == '*' && ch == '/' && block != false) {
                    str2.delete(start, i + 1);
                    str2.insert(start, newLine);
                    i = i - (i - start + 1);
                    ch = 0;
                    block = false;
                    newLine = "";
                } else if (ch == '\n' && line != false) {
                    str2.delete(start, i);
                    i = i - (i - start + 1);
                    line = false;
                }
            }
            ++i;
            prev_ch = ch;
        }
        //Comment not terminated properly
        if (block != false || line != false) {
            // Newlines gathered inside an unclosed block are dropped too.
            str2.delete(start, str2.length());
        }
        return new String(str2);
    }

    static public String remove(final String str, final int index) {
        // Returns the two-slash marker when index, an offset in the original text, lies inside a
        // removed comment, and otherwise the stripped text; here line comments are removed
        // together with their newline.
        StringBuilder str2 = new StringBuilder(str);
        char ch, prev_ch = 0;
        int i = 0, start = 0, blockComment = 0, lineComment = 0, cut = 0;

        while (i < str2.length()) {
            ch = str2.charAt(i);

            if (blockComment == 0 && lineComment == 0) {
                if (prev_ch == '/') {
                    if (ch == '*') {
                        start = i - 1;
                        blockComment = 1;
                    } else if (ch == '/') {
                        start = i - 1;
                        lineComment = 1;
                    }
                }

            } else { //comment section
                if (prev_ch == '*' && ch == '/' && blockComment != 0) {
                    str2.delete(start, i + 1);
                    // cut counts the characters deleted earlier, so adding it maps start and i
                    // back to original offsets; a comment whose opener sits at original offset 5
                    // matches index 6 up to its closing slash, while index 5 counts as outside.
                    if (index > start + cut && index < (i + 1 + cut)) return "//";//index lies inside the removed comment
                    cut += i + 1 - start;
                    i = i - (i - start + 1);
                    ch = 0;
                    blockComment = 0;
                } else if (ch == '\n' && lineComment != 0) {
                    str2.delete(start, i + 1);
                    if (index > start + cut && index <= i + 1 + cut) return "//";
                    cut += i + 1 - start;
                    i = i - (i - start + 1);
                    lineComment = 0;
                }
            }
            ++i;
            prev_ch = ch;
        }
        //Comment not terminated properly
        if (blockComment != 0 || lineComment != 0) {

            if (index > start + cut && index <= str2.length() + cut) return "//"; //index lies inside the unterminated comment
            str2.delete(start, str2.length());
        }
        return new String(str2);
    }
}
