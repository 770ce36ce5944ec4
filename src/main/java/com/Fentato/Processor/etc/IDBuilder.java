/*
 * Passes the program through CommentRemover.removeFalse and then Lexer.analyzeFalse; nothing is
 * returned.
 */
package com.Fentato.Processor.etc;

import com.Fentato.Processor.Assembler.Engine.CommentRemover;
import com.Fentato.Processor.Assembler.Engine.Lexer;

public class IDBuilder {
    public static void buildId(String program) {
        Lexer.analyzeFalse(CommentRemover.removeFalse(program));
    }
}
