package com.Fentato.Processor.etc;

/**
 * Callback taking an action code and any number of message strings.
 */
public interface Message {
    void onMessage(int action,String... msg);
}
