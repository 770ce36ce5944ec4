/*
 * Gates a one-bit serial line with an enable flag. While enabled, set_data records the bit and
 * passes it to onSendData, and get_data asks onReceivedata. While disabled, writes are dropped and
 * reads return the last bit written while enabled.
 */
package com.Fentato.Processor.Processor.Parts;

public abstract class SerialPort {

    private boolean SERIAL_BIT=false;
    private boolean SERIAL_EN=false;

    public void setEn(boolean serial_enable){
        SERIAL_EN=serial_enable;
    }

    public void set_data(boolean bit){
        if(SERIAL_EN){
            SERIAL_BIT=bit;
            onSendData(bit);
        }

    }
    public boolean get_data(){
       if(SERIAL_EN){
            return onReceivedata();
       }
       return SERIAL_BIT;
    }

    public void reset(){
        SERIAL_BIT=false;
        SERIAL_EN=false;
    }
    public abstract void onSendData(boolean bit);

    public abstract boolean onReceivedata();


}
