/*
 * Holds the complete machine state of a simulated 8085: registers, flags, program counter, stack
 * pointer, a 64K memory, 256 ports and a T-state counter. Execution code outside this class reads
 * opcodes through getNext, reads and writes registers by index through R, and updates the
 * accumulator and flags through the arithmetic helpers. Every memory write is recorded in a
 * MemoryTrace, and getTrace hands that trace out with a register snapshot, while setTrace restores
 * one. Memory, port and state changes are passed to the Core, so core must be set before any
 * write, port access, initRun or setTrace.
 */
package com.Fentato.Processor2;

import android.util.Log;

import com.talrovik.mp_8085.functions.StatusManeger;

public class State {
    public int A,B,C,D,E,H,L;
    public int pc,sp;
    public int T_STATE=0;
    /**
     * Register names in the index order that R(int) uses, where 6 is the memory byte addressed by
     * HL.
     */
    public static String[] REG = new String[8];
    public static final int MEMORY_SIZE = 65536;

    public static final int BC=1,DE=2,HL=3,PC=4,SP=5,PSW=6;
    public int default_pc = 0;
    /**
     * 0xFFFF, so the first push lands at 0xFFFE.
     */
    public int default_sp = MEMORY_SIZE-1;

    static {
        REG[0] = "B";
        REG[1] = "C";
        REG[2] = "D";
        REG[3] = "E";
        REG[4] = "H";
        REG[5] = "L";
        REG[6] = "M";
        REG[7] = "A";
    }

    public Core core;
    /**
     * The field a is the auxiliary carry and c the carry; they are separate from the registers A
     * and C.
     */
    public boolean s,z,a,p,c,serial;  //Flags
    public int [] port;

    MemoryTrace memoryTrace = new MemoryTrace();

    public void initRun(){
        T_STATE=0;
        core.updateState();
    }

    public void initState(){
        initFlag();
        serial =false;     //Initially serial is false always
        port = new int[256];
        initReg();
        T_STATE=0;
        // The start address comes from StatusManeger.run_address rather than default_pc.
        pc = StatusManeger.run_address;
        sp=default_sp;
        for(int i=0;i<256;i++)
            port[i] = 0x00;
        interrupt = new Interrupt(this);
    }

    public State(Core c){
        // initState and initMemory do not use core, so assigning it last works; every method that
        // notifies core needs it set.
        initState();
        initMemory();
        this.core = c;
    }

    private int[] memory;

    public void initMemory(){
        memory = new int[MEMORY_SIZE];
        for(int i=0;i<MEMORY_SIZE;i++)
            memory[i] = 0x00;
    }

    public void initReg(){
        A=0;B=0;C=0;D=0;E=0;H=0;L=0;
    }

    public void initFlag(){
        s=false;z=false;a=false;p=false;c=false;
    }

    // Get the next byte from memory and increment
    public int getNext() {
        // The read is masked to a byte and pc wraps, so reading at 0xFFFF continues at 0x0000.
        int get = memory[pc] & 0xFF;
        pc=(pc+1)& 0xFFFF;  // Always increase program counter
        return get;
    }

    /**
     * Index 6 reads memory at HL instead of a register, so R(6) after setHL(0x2000) returns the
     * byte at 0x2000; an index outside 0 to 7 returns 0.
     */
    public int R(int r) {
        int x = 0;
        switch(r) {
            case 0: // B
                x = B;break;
            case 1: // C
                x = C;break;
            case 2: // D
                x = D;break;
            case 3: // E
                x = E;break;
            case 4: // H
                x = H;break;
            case 5: // L
                x = L;break;
            case 6: // (HL)
                x = memory_read(getHL());
                break;
            case 7: // A
                x = A;break;
        }
        return x & 0xFF;
    }

    /**
     * The value is masked to 8 bits before storing, so writing 0x1AB stores 0xAB; index 6 goes
     * through memory_write and is traced and reported to core.
     */
    public void R(int r, int x) {
        x = x & 0xFF;
        Log.d("IDEAct", "R: "+r);
        switch(r) {
            case 0: // B
                B = x;break;
            case 1: // C
                C = x;break;
            case 2: // D
                D = x;break;
            case 3: // E
                E = x;break;
            case 4: // H
                H = x;break;
            case 5: // L
                L = x;break;
            case 6: // (HL)
                memory_write(getHL(), x & 0xFF);break;
            case 7: // A
                A = x;break;
        }
    }


    public void pc(int pc) {
        this.pc=pc;
    }

    public int pc() {
        return pc;
    }

    public int getBC() {
        // Joins the pair with the high register first, e.g. B=0x12, C=0x34 gives 0x1234.
        return ((B << 8) | C)&0xFFFF;
    }

    public int getDE() {
        return ((D << 8) | E)&0xFFFF;
    }

    public int getHL() {
        return ((H << 8) | L)&0xFFFF;
    }

    public void setBC(int x) {
        x=x&0xFFFF;
        B = ((x>>8) & 0xFF);
        C = (x & 0xFF);
    }

    public void setDE(int x) {
        x=x&0xFFFF;
        D = ((x>>8) & 0xFF);
        E = (x & 0xFF);
    }

    public void setHL(int x) {
        // Masking first drops bits above 16, so 0x12345 sets H=0x23 and L=0x45.
        x=x&0xFFFF;
        H = ((x>>8) & 0xFF);
        L = (x & 0xFF);
    }

    public void setAccArith(int x, boolean setCarry) {
        arithUpdate(x,setCarry);
        A = x & 0xFF;
    }

    public void setAccLogic(int x,boolean carry,boolean aux) {
        logicUpdate(x,carry,aux);
        A = x & 0xFF;
    }

    /**
     * Carry is tested on the unmasked sum before truncation, and only when setCarry is true. For
     * 0x1FF this gives c=true, then z=false, s=true and even parity on 0xFF. Auxiliary carry is
     * left to the caller.
     */
    public void arithUpdate(int a, boolean setCarry) {
        if(setCarry){
            c = a > 255;
        }
        a=a&0xFF;
        z = a == 0;
        s = (0x80 == (a & 0x80));
        p=parity(a,8);
    }

    /**
     * Unlike arithUpdate, carry and auxiliary carry are taken as given, and the zero test uses the
     * value as passed, without masking.
     */
    public void logicUpdate(int a, boolean carry, boolean auxCarry) {
        this.c = carry;
        this.a = auxCarry;
        z = a == 0;
        s = (0x80 == (a & 0x80));
        p=parity(a,8);
    }

    public void addByte(int a, int b,boolean setCarry) {
        int total = (a+b);
        arithUpdate(total,setCarry);
        // Auxiliary carry is a carry out of bit 3, e.g. 0x0F + 0x01 gives 0x10, so it is set.
        this.a = ((a & 0x0F) + (b & 0x0F)) > 0x0F;
        A = total & 0xFF;
    }

    public void addWithCarry(int a, int b,boolean setCarry) {
        int total = (a+b+ (c ? 1 : 0));
        // Worked out before arithUpdate, because arithUpdate may overwrite c, and this sum needs
        // the carry coming in.
        this.a = ((a & 0x0F) + (b & 0x0F) + (c ? 1 : 0)) > 0x0F;
        arithUpdate(total,setCarry);
        A = total & 0xFF;
    }

    public void subtract(int a, int b,boolean setCarry) {
        // a + ~b + 1 equals a - b in two's complement.
        int total = (a+ ~b +1);
        arithUpdate(total,setCarry);
        // Carry is set afterwards as a borrow, whatever setCarry was: 3 - 5 sets c, while 5 - 3
        // clears it.
        c = (a - b) < 0;
        A = total & 0xFF;
    }

    public void subtractWithBorrow(int a, int b,boolean setCarry) {
        int total = (a-b);
        // The incoming carry is subtracted before arithUpdate can overwrite it; c then marks a
        // borrow out, e.g. 0 - 0 with c set gives -1, so c stays set and A becomes 0xFF.
        total = total - (c ? 1 : 0);
        arithUpdate(total,setCarry);
        c = total < 0;
        A = total & 0xFF;
    }

    public void call(int l, int h) {

        int pc = pc();
        int sh = (pc >> 8) & 0xFF;
        int sl = pc & 0xFF;

        // The high byte is pushed first, so the low byte sits at the lower address. For pc 0x1234
        // and sp 0xFFFF, 0x12 goes to 0xFFFE and 0x34 to 0xFFFD, and returnToCaller pops them back
        // in reverse.
        push(sh);
        push(sl);
        pc(((l & 0xFF) | ((h & 0xFF) << 8)));
    }

    public void returnToCaller() {
        int l = pop();
        int h = pop();
        pc((h << 8) | l );
    }

    public void memory_write(int arg_ptr, int arg_val) {
        // Addresses outside 0 to 0xFFFF are ignored without recording anything.
        if ((arg_ptr > 0xFFFF) || (arg_ptr<0)) {
            return;
        }

        // The old and new values are recorded before the store, so the trace holds what each write
        // replaced.
        memoryTrace.add(arg_ptr, memory[arg_ptr],arg_val);

        memory[arg_ptr] = (byte) (arg_val&0xFF);
        core.onUpdateMemory(arg_ptr,arg_val&0xFF);
    }

    /**
     * Same as memory_write, including the trace, but core is not notified.
     */
    public void memory_write2(int arg_ptr, int arg_val) {
        if ((arg_ptr > 0xFFFF) || (arg_ptr<0)) {
            return;
        }

        memoryTrace.add(arg_ptr, memory[arg_ptr],arg_val);

        memory[arg_ptr] = (byte) (arg_val&0xFF);
    }

    /**
     * Stores the value as given, without a range check, a trace entry or a core notification.
     */
    public void memory_write_reverse(int arg_ptr, int arg_val) {
        memory[arg_ptr] = arg_val;
    }

    public int memory_read(int arg_ptr) {
        return memory[arg_ptr]&0xFF;
    }

    public int memory(int arg_ptr) {
        return memory[arg_ptr];
    }

    public void push(int x) {
        // Decrement first, then wrap, so a push with sp 0 writes to 0xFFFF.
        sp--;
        sp&=0xFFFF;
        memory_write(sp,x);
        core.onUpdateMemory(sp,x);
    }

    public int pop() {
        int x=memory_read(sp);
        x&=0xFF;
        sp++;
        sp&=0xFFFF;
        return x;
    }

    // Parity bit = 1 if the number of set bits is even
    public static boolean parity(int arg_val, int num) {
        arg_val=arg_val&0xFF;
        int x = 0;
        for(int i=0;i<num;i++) {
            if((arg_val & 0x1) == 0x1) x++;
            arg_val = arg_val >> 1;
        }
        return (x % 2 == 0);
    }

    public int getPort(int arg_ptr) {
        // Each read asks core for the current input and caches it in port.
        port[arg_ptr] = core.onPortReceive(arg_ptr);
        return port[arg_ptr];
    }

    public void setPort(int arg_ptr, int arg_val) {
        core.onPortSend(arg_ptr,arg_val&0xFF);
        port[arg_ptr] = arg_val&0xFF;
    }

    public Interrupt interrupt;

    /*
        flag = 1 byte
            SZ0A0P0C
        S: Sign Flag
        Z: Zero Flag
        A: Auxillary Carry Flag
        P: Parity Flag (Parity is Even)
        C: Carry Flag
        Other bits are always zero
    */

    public void F(int value) {
        s = (value & 0x80)>0;
        z = (value & 0x40)>0;
        a = (value & 0x10)>0;
        p = (value & 0x04)>0;
        c = (value & 0x01)>0;
    }

    public int F() {
        // Packs the flags in the SZ0A0P0C layout, so only s and c set gives 0x81; F(int) reads the
        // same bit positions back.
        return (s ? 0x80 : 0x00) | (z ? 0x40 : 0x00) | (a ? 0x10 : 0x00) | (p ? 0x04 : 0x00) | (c ? 0x01 : 0x00);
    }

    public Trace getTrace(){
        Trace trace = new Trace();
        trace.a = A;
        trace.t_state = T_STATE;
        trace.f = F();

        trace.b = B;
        trace.c = C;
        trace.d = D;
        trace.e = E;
        trace.h = H;
        trace.l = L;

        trace.pc = pc;
        trace.sp = sp;
        trace.memoryTrace = memoryTrace;
        // A new trace is started here, so each snapshot carries only the memory writes made since
        // the previous getTrace.
        memoryTrace = new MemoryTrace();
        return trace;
    }

    /**
     * Restores registers, flags, pc, sp and T_STATE but not memory, then has core refresh its
     * view.
     */
    public void setTrace(Trace trace){
        A = trace.a;
        T_STATE = trace.t_state;
        F(trace.f);
        B = trace.b;
        C = trace.c;
        D = trace.d;
        E = trace.e;
        H = trace.h;
        L = trace.l;
        pc = trace.pc;
        sp = trace.sp;
        core.updateState();
    }

}
