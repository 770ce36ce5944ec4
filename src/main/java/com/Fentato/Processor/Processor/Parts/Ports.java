/*
 * Subclasses decide what a port output does and which value a port read returns.
 */
package com.Fentato.Processor.Processor.Parts;

public abstract class Ports {
    public abstract void onSendData(int port,int data);

    public abstract int onReceiveData(int port);



}
