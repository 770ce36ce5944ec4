/*
 * Central sink for diagnostics: addError sets a sticky error flag and forwards the message
 * prefixed with a line number looked up in LEX_LINE_INDEX at the assembler's cursor, while
 * addWarning forwards the text as it is. setHandler must run before either call, and reset clears
 * the flag and the line table between runs.
 */
package com.Fentato.Processor.ErrorHandler;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor2.Core;

import java.util.ArrayList;

public class ErrorHandler {
    private static Handler ERROR_HANDLER;
    public static ArrayList<Integer> LEX_LINE_INDEX = new ArrayList<>();
    private static boolean IS_ERROR = false;

    public static void reset(){
        IS_ERROR=false;
        LEX_LINE_INDEX = new ArrayList<>();
    }
    public static void addError(String msg) {
        IS_ERROR=true;
        try {
            ERROR_HANDLER.handle(Core.ERROR, "line-" + getLinePosition(Assembler.getCursor()) + ": " + msg);
        } catch (Exception e) {
            // If the cursor lies past the table's end, the previous entry is tried, and failing
            // that the message goes out with no prefix.
            try {
                ERROR_HANDLER.handle(Core.ERROR, "line-" + getLinePosition(Assembler.getCursor() - 1) + ": " + msg);
            } catch (Exception p) {
                ERROR_HANDLER.handle(Core.ERROR, msg);
            }
        }


    }

    public static void addWarning(String msg) {
            ERROR_HANDLER.handle(Core.WARNING, msg);
    }

    public static void setHandler(Handler handler) {
        ERROR_HANDLER = handler;
    }



    private static int getLinePosition(int index) {
        return LEX_LINE_INDEX.get(index);
    }

    public static boolean isError(){
        return IS_ERROR;
    }
}
