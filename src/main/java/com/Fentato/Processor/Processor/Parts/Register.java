/*
 * Holds the register file and flag logic as a 12-byte array, indexed by Data's REG_ and RP_
 * constants. Pair accessors join two bytes big-endian, PC and SP helpers build on them, and the
 * arithmetic methods set the S, Z, AC, P and CY bits in byte 0 through single-bit setters. AC
 * depends on old_acc, which only setR(REG_A) records, so A must be written through setR for AC to
 * follow it.
 */
package com.Fentato.Processor.Processor.Parts;

import com.Fentato.Processor.Processor.Data.Data;

public class Register extends Data {
    /**
     * This instance field hides Data's static 8-entry REGISTER table, so every register access
     * here uses the 12 bytes.
     */
    private byte[] REGISTER = new byte[12];
    /**
     * Previous value of A, compared against a new result's low nibble to derive AC.
     */
    int old_acc=0;




    public Register() {
        super();
        // SP starts at 0xFFFF, but reset() later sets it to zero along with everything else.
        setSP(0xffff);

    }

    /**
     * CY is set only when D goes below zero; A then gets the low 8 bits, and S follows their bit 7.
     * Example: A=5, n=7 gives D=-2, A=0xFE, CY and S set.
     */
    public void sub(int n) {
        int D = (0xFF & getR(REG_A)) - n;
        setP(parity(D));
        int masked = (0xFF & D);
        setZ(masked == 0);
        if (D >= 0) {
            setCY(false);
            setS(masked > 127);
            setR(REG_A,(byte)D);
        } else {
            setCY(true);
            setS(masked > 127);
            setR(REG_A, (byte) masked);
        }
    }


    /**
     * Sets the flags from the unsigned value of A plus n through modifyFlag; A itself is not
     * written here.
     */
    public void add(int n) {

        modifyFlag((0xFF & getR(REG_A)) + n);

    }


    /**
     * CY is set when sum exceeds 0xFF, e.g. 0xF0+0x20 = 0x110. AC is set when old_acc's low nibble
     * is greater than sum's, e.g. old 0x0F and sum 0x10 give 15 > 0.
     */
    public void modifyFlag(int sum) {
        setCY(sum>0xFF);
        setZ((sum & 0xFF) == 0);
        setS((sum & 0xFF)>127);
        setP(parity(sum));
        setAC((old_acc&0x0f)>(sum&0x0f));

    }

    /**
     * Counts the set bits of the low byte; an even count returns true, e.g. 0x03 has two set bits.
     */
    public static boolean parity(int n){
        n=0xff&n;
        int c=0;

        for(int i=0;i<8;i++){
            if((n&1) ==1){
                c++;
            }
            n>>=1;
        }
        return c%2==0;

    }

    /**
     * Same as modifyFlag for Z, S and P, but leaves CY and AC as they were.
     */
    public void modifyFlag2(int sum) {

        sum = (0xFF & sum);
        setZ(sum == 0);
        setS(sum>=128);
        setP(parity(sum));

    }

    public byte getR(int i) {
        return REGISTER[i];
    }

    public void setR(int i, byte d) {
        if(i==REG_A){
            old_acc=REGISTER[i];
        }
        REGISTER[i] = d;
    }

    /**
     * High byte sits at 2i and low byte at 2i+1; RP_HL=3 reads bytes 6 and 7.
     */
    public int getRP(int i) {
        return ((0xFF & REGISTER[i * 2]) << 8) + (0xFF & REGISTER[i * 2 + 1]);
    }

    public void setRP(int i, int v) {
        // Masking to 16 bits makes inrPC wrap 0xFFFF to 0, and dcrSP wrap 0 (giving -1) to 0xFFFF.
        REGISTER[i * 2] = (byte) ((v & 0xff00) >> 8);
        REGISTER[i * 2 + 1] = (byte) (v & 0xff);
    }

    public int getPC() {
        return getRP(RP_PC);
    }

    public void setPC(int v) {
        setRP(RP_PC,v);
    }

    public int getSP() {
        return getRP(RP_SP);
    }

    public void setSP(int v) {
        setRP(RP_SP,v);
    }

    public void inrPC(){
        setRP(RP_PC,getRP(RP_PC)+1);
    }

    public void dcrPC(){
        setRP(RP_PC,getRP(RP_PC)-1);
    }

    public void inrSP(){
        setRP(RP_SP,getRP(RP_SP)+1);
    }

    public void dcrSP(){
        setRP(RP_SP,getRP(RP_SP)-1);
    }

    public void reset() {
        // A new zeroed array clears the flags, PC and SP together.
        REGISTER = new byte[12];
    }

    /**
     * Flag bits in byte 0 are S at bit 7, Z at 6, AC at 4, P at 2 and CY at 0.
     */
    public boolean getS() {
        return ((0xFF & (0xFF & REGISTER[0] & 0b10000000)) > 0);
    }

    public boolean getZ() {
        return ((0xFF & (0xFF & REGISTER[0] & 0b01000000)) > 0);
    }

    public boolean getAC() {
        return ((0xFF & (0xFF & REGISTER[0] & 0b00010000)) > 0);
    }

    public boolean getP() {
        return ((0xFF & (0xFF & REGISTER[0] & 0b00000100)) > 0);
    }

    public boolean getCY() {
        return ((0xFF & (0xFF & REGISTER[0] & 0b00000001)) > 0);
    }

    /**
     * Each setter ORs in or ANDs out only its own bit, so the other flags survive.
     */
    public void setS(boolean flag) {
        if (flag) {
            REGISTER[0] = (byte) (REGISTER[0] | 0b10000000);

        } else {
            REGISTER[0] = (byte) (REGISTER[0] & 0b01111111);
        }
    }

    public void setZ(boolean flag) {
        if (flag) {
            REGISTER[0] = (byte) (REGISTER[0] | 0b01000000);

        } else {
            REGISTER[0] = (byte) (REGISTER[0] & 0b10111111);
        }
    }

    public void setAC(boolean flag) {
        if (flag) {
            REGISTER[0] = (byte) (REGISTER[0] |  0b00010000);
        } else {
            REGISTER[0] = (byte) (REGISTER[0] & 0b11101111);
        }
    }

    public void setP(boolean flag) {

        if (flag) {
            REGISTER[0] = ((byte) (REGISTER[0] | 0b00000100));
        } else {
            REGISTER[0] = (byte) (REGISTER[0] & 0b11111011);
        }
    }

    public void setCY(boolean flag) {
        if (flag) {
            REGISTER[0] = (byte) (REGISTER[0] | 0b00000001);
        } else {
            REGISTER[0] = (byte) (REGISTER[0] & 0b11111110);
        }
    }
}
