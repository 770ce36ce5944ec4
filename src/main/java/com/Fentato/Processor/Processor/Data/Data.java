/*
 * Shared constants for a 12-byte register file: flags at byte 0, A at 1, B through L at 2 to 7, PC
 * at 8 and 9, SP at 10 and 11. Pair number i covers bytes 2i and 2i+1, so RP_BC is bytes 2 and 3
 * and RP_SP is bytes 10 and 11. The static block fills two 8-entry tables that list register
 * indices and names in the order B, C, D, E, H, L, M, A.
 */
package com.Fentato.Processor.Processor.Data;

public class Data {

    public static byte[] REGISTER=new byte[8];
    public static final int REG_F=0;
    public static final int REG_A=1;
    public static final int REG_B=2;
    public static final int REG_C=3;
    public static final int REG_D=4;
    public static final int REG_E=5;
    public static final int REG_H=6;
    public static final int REG_L=7;
    public static final int REG_M=8;
    public static final int REG_PCH=8;
    public static final int REG_PCL=9;
    public static final int REG_SPH=10;
    public static final int REG_SPL=11;


    public static String[] REG=new String[8];
    public static final int RP_BC=1;
    public static final int RP_DE=2;
    public  static final int RP_HL=3;
    public static final int RP_PC=4;
    public static final int RP_SP=5;
    public static final int RP_PSW=6;

    public static final int INTERRUPTS_5_5=1;
    public static final int INTERRUPTS_6_5=2;
    public static final int INTERRUPTS_7_5=3;



    static{
        REGISTER[0]=(byte)REG_B;
        REGISTER[1]=(byte)REG_C;
        REGISTER[2]=(byte)REG_D;
        REGISTER[3]=(byte)REG_E;
        REGISTER[4]=(byte)REG_H;
        REGISTER[5]=(byte)REG_L;
        REGISTER[6]=(byte)REG_M;
        REGISTER[7]=(byte)REG_A;

        REG[0]="B";
        REG[1]="C";
        REG[2]="D";
        REG[3]="E";
        REG[4]="H";
        REG[5]="L";
        REG[6]="M";
        REG[7]="A";

    }

    /**
     * Odd r is rounded down to even and adds 8 to the low nibble, and l plus half of r forms the
     * high nibble. Example: r=3, l=4, r1=6 gives (4+1)<<4 = 0x50 and a low nibble of 6+8 = 14, so
     * the result is 0x5E, masked to one byte.
     */
    public static int getR(int r,int l,int r1){
        int mod=r%2;
        return (0xff&(((l+((mod!=0)?r-1:r)/2)<<4)|((mod!=0)?(r1+8):r1)));
    }
}
