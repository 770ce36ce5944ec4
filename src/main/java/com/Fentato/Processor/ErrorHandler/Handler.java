/*
 * Receives each diagnostic with its Core level code, such as ERROR.
 */
package com.Fentato.Processor.ErrorHandler;

public interface Handler {
    void handle(int code,String msg);
}
