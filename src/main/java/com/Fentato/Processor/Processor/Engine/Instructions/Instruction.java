/*
 * Contract for an executable instruction whose action reports a boolean outcome.
 */
package com.Fentato.Processor.Processor.Engine.Instructions;

public interface Instruction {

    public boolean action();
}
