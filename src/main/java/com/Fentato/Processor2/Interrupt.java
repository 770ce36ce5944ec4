package com.Fentato.Processor2;

import android.util.Log;

public class Interrupt {
    private boolean ENABLE=false;
    public boolean RST7_5=false;
    public boolean RST6_5=false;
    public boolean RST5_5=false;

    private boolean M7_5;
    private boolean M6_5;
    private boolean M5_5;

    State state;

    public Interrupt(State state) {
        super();
        this.state = state;
        M7_5 = false;
        M6_5 = false;
        M5_5 = false;
        RST7_5 = false;
        RST6_5 = false;
        RST5_5 = false;
    }

    /**
     * Pushes PC high byte then low byte. Vectors by priority 7.5, 6.5, 5.5 to 0x3C, 0x34, 0x2C.
     * Then clears all three pending flags and notifies ids 1 to 3. ENABLE is left set.
     */
    public void handle() {
        if (ENABLE) {
            state.push((state.pc & 0xFF00) >> 8);
            state.push(state.pc & 0xFF);


            if (RST7_5&M7_5) {
                state.pc(0x3c);
            } else if (RST6_5&M6_5) {
                state.pc(0x34);
            } else if (RST5_5&M5_5) {
                state.pc(0x2c);
            }
            RST5_5 = false;
            RST6_5 = false;
            RST7_5 = false;
            state.core.onInterrupt(1);
            state.core.onInterrupt(2);
            state.core.onInterrupt(3);


        }
    }


    /**
     * Bits 0-2 are the masks for 5.5, 6.5 and 7.5, bit 3 is enable, bits 4-6 are pending, bit 7 is
     * serial input. Enabled and unmasked with 7.5 pending gives 0x48.
     */
    public int getState() {

        boolean SID = state.core.onSerialReceive();
        return 0x00 |
                (M5_5 ? 0x00 : 0x01) |
                (M6_5 ? 0x00 : 0x02) |
                (M7_5 ? 0x00 : 0x04) |
                (ENABLE ? 0x08 : 0x00) |
                (RST5_5 ? 0x10 : 0x00) |
                (RST6_5 ? 0x20 : 0x00) |
                (RST7_5 ? 0x40 : 0x00) |
                (SID ? 0x80 : 0x00);

    }

    public void EI() {
        ENABLE = true;
    }

    public void DI() {
        ENABLE = false;
    }

    /**
     * Masks and the 7.5 reset apply only when bit 3 is set; bit 7 is sent out only when bit 6 is
     * set. A mask bit of 1 masks its interrupt and 0 unmasks it, so the fields hold the inverse.
     * Example: 0x1C clears RST7_5, masks 7.5 and unmasks 6.5 and 5.5. Locals hide the fields,
     * hence this.
     */
    public void setState(int i) {

        boolean M5_5=((i&0x01)>0);
        boolean M6_5=((i&0x02)>0);
        boolean M7_5=((i&0x04)>0);
        boolean MASK_EN=((i& 0x08)>0);
        boolean RESET_7_5=((i&0x10)>0);
        boolean SOD_EN=((i&0x40)>0);
        boolean SOD_VAL=((i&0x80)>0);

        if (MASK_EN) {
            if (RESET_7_5) {
                RST7_5 = false;

            }
            this.M7_5=!M7_5;
            this.M6_5=!M6_5;
            this.M5_5=!M5_5;

        }
        if(SOD_EN){
            state.core.onSerialSend(SOD_VAL);
        }

    }

    /**
     * Requests made while disabled are dropped, not latched. Ids 1, 2 and 3 set 7.5, 6.5 and 5.5.
     */
    public void onInterrupt(int id, boolean state) {
        if (ENABLE) {
            switch (id) {
                case 1: {
                    this.RST7_5=state;
                    break;
                }
                case 2: {
                    RST6_5 = state;
                    break;
                }
                case 3:{
                    RST5_5 = state;
                    break;
                }

            }
        }
    }


    /**
     * A pending request counts only when it is not masked and interrupts are enabled.
     */
    public boolean isPending() {
        boolean i= ENABLE&&((RST7_5&&M7_5)||(RST6_5&&M6_5)||(RST5_5&&M5_5));
        Log.d("IDEAct","Interrupt Result: "+i);
        return i;
    }


}
