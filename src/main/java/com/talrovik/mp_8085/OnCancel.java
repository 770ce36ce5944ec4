package com.talrovik.mp_8085;

/**
 * What the Cancel button does in the current run, step or load (set by StatusManeger).
 */
public interface OnCancel {
    void onCancel();
}
