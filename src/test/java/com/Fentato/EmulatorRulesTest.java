/*
 * Checks the 8085 emulator end to end without the UI: each case assembles a source string at 2000H
 * through a fresh Core, steps it, then checks registers, flags, memory and the recorded messages.
 * load empties the static status log adapter and the recorded lists, builds the Core, waits for
 * the interpreter to report ready, loads the source and sets pc. run then steps until the program
 * stops. step and logged search only what the callbacks recorded since the last load, so every
 * case calls load or run before asserting.
 */
package com.Fentato;

import com.Fentato.Processor.Processor.Engine.Instructions.Interpreter;
import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;
import com.talrovik.mp_8085.functions.StatusManeger;
import com.talrovik.mp_8085.functions.log_view.LogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The assembler, preprocessor and interpreter joined by a Core, as IDEActivity joins them, with
 * the callbacks recorded: messages (type:text), executed steps and ports.
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorRulesTest {
    /**
     * Each non-step update as "code:part|part", for example listing rows under code 4 and line
     * errors read by substring.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Code 5 updates as sent: the cases read [0] as T states, [1] as the address, [2] as the
     * instruction text and [5] as its description.
     */
    private final List<String[]> steps = new ArrayList<>();
    /**
     * Indexed straight by port number, so IN and OUT only reach ports 0 to FFH.
     */
    private final int[] ports = new int[256];
    /**
     * Null until a SIM sends serial output, so "never sent" differs from false.
     */
    private Boolean sod;
    private Core core;

    private State load(String src) throws Exception {
        // reqId asks the status log for its size, as it does in the app.
        Field adapter = StatusManeger.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        // A null receiver sets the static field, so every load starts with an empty adapter.
        adapter.set(null, new LogAdapter(null));
        log.clear();
        steps.clear();
        // Anonymous subclass: each callback records into this object's fields.
        core = new Core() {
            public void onUpdate(int code, String... msg) {
                // The running T-state total is kept here, from each step's [0]; for example 7 + 7
                // + 13 + 5 gives T=32 for MVI, ADI, STA and HLT.
                if (code == 5) {
                    steps.add(msg);
                    state.T_STATE += Integer.parseInt(msg[0]);
                } else log.add(code + ":" + String.join("|", msg));
            }
            public int onPortReceive(int port) { return ports[port]; }
            public void onPortSend(int port, int data) { ports[port] = data; }
            // SID always reads 1, so RIM sets bit 7 of A.
            public boolean onSerialReceive() { return true; }
            public void onSerialSend(boolean b) { sod = b; }
            public void onUpdateMemory(int addr, int val) { }
            public void onUpdateAddress(int action, int code, int addr) { }
            public void onStateChange(State state) { }
            public void onInterrupt(int id) { }
        };
        // The interpreter flags itself ready through a private field; polling every 2 ms for up to
        // five seconds, after which the load goes ahead anyway.
        Field ready = Interpreter.class.getDeclaredField("is_ready");
        ready.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        while (!ready.getBoolean(core.interpreter) && System.currentTimeMillis() < end) Thread.sleep(2);
        core.load(src, src, 0x2000);
        // pc is set apart from the load, so with ORG the bytes move while pc stays at 2000H.
        Core.state.pc(0x2000);
        return Core.state;
    }

    /** Assembles at 2000H and runs from there until HLT or an error. */
    private State run(String src) throws Exception {
        State s = load(src);
        // executeStep returns false once the program stops; the cap of 1000 steps ends programs
        // that never halt.
        for (int i = 0; i < 1000 && core.executeStep(); i++) ;
        return s;
    }

    /**
     * Prefix match on the instruction text, returning the first such step; "RST1" and "RST0" are
     * asked for separately because of this.
     */
    private String[] step(String mnemonic) {
        for (String[] st : steps) if (st[2].startsWith(mnemonic)) return st;
        throw new AssertionError("no step " + mnemonic + " in " + steps.size());
    }

    private boolean logged(String text) {
        for (String l : log) if (l.contains(text)) return true;
        return false;
    }

    @Test
    public void dataTransfer() throws Exception {
        // Trace: MVI M puts 34H at 2100H; LHLD 2100H reads L=34H, H=00H; XCHG then gives HL=2106H
        // and DE=0034H, so INX and DCX end at 2107H and 0033H.
        State s = run("MVI A, 12H\nMOV B, A\nLXI H, 2100H\nMVI M, 34H\nMOV C, M\nSTA 2102H\n"
                + "LDA 2100H\nMOV D, A\nSHLD 2104H\nLHLD 2100H\nLXI D, 2106H\nSTAX D\n"
                + "LDAX D\nXCHG\nINX H\nDCX D\nHLT");
        assertEquals(0x12, s.B);
        assertEquals(0x34, s.C);
        assertEquals(0x12, s.memory_read(0x2102));
        assertEquals(0x21, s.memory_read(0x2105));
        assertEquals(0x34, s.A);
        assertEquals(0x2107, s.getHL());
        assertEquals(0x0033, s.getDE());
        assertEquals(0x34, s.memory_read(0x2106));
        // The listing gives each line's address, mnemonic and bytes; ORG moves the bytes.
        assertTrue(logged("4:|2003|LXI H 2100H |21 00 21 "));
        // Only loaded, not run, to see where ORG puts the bytes.
        s = load("ORG 2100H\nMVI A, 05H\nHLT");
        assertEquals(0x3E, s.memory_read(0x2100));
        assertEquals(0x05, s.memory_read(0x2101));
        assertEquals(0, s.memory_read(0x2000));
    }

    @Test
    public void arithmeticFlagsDaaAndBorrow() throws Exception {
        // F0H + 20H is 110H, so A=10H with carry; 05H - 07H is FEH with borrow and sign set.
        State s = run("MVI A, 0F0H\nADI 20H\nMOV B, A\nMVI A, 05H\nSUI 07H\nMOV C, A\nHLT");
        assertEquals(0x10, s.B);
        assertEquals(0xFE, s.C);
        assertTrue(s.c && s.s && !s.z);
        // A carry out of the low-nibble adjustment counts for the high nibble.
        s = run("MVI A, 61H\nADI 99H\nDAA\nHLT");
        assertEquals(0x60, s.A);
        assertTrue(s.c);
        // AC from an earlier ADD does not stay set.
        s = run("MVI A, 08H\nADI 08H\nMVI A, 01H\nADI 01H\nDAA\nHLT");
        assertEquals(0x02, s.A);
        // The borrow in is kept for the borrow out.
        s = run("STC\nMVI A, 05H\nSBI 05H\nHLT");
        assertEquals(0xFF, s.A);
        assertTrue(s.c);
        // ADC sets AC from the low nibbles and the carry in: BCD 2138 + 3045.
        s = run("MVI A, 38H\nADI 45H\nDAA\nMOV B, A\nMVI A, 21H\nMVI C, 30H\nADC C\nDAA\nHLT");
        assertEquals(0x83, s.B);
        assertEquals(0x51, s.A);
        // INR wraps FFH to 0; DCR wraps 0 to FFH; DAD FFFFH + 2 keeps 0001H; CPI 20H with A=10H
        // leaves A and sets carry and sign.
        s = run("MVI B, 0FFH\nINR B\nMVI C, 00H\nDCR C\nLXI H, 0FFFFH\nLXI D, 0002H\nDAD D\n"
                + "MVI A, 10H\nCPI 20H\nHLT");
        assertEquals(0, s.B);
        assertEquals(0xFF, s.C);
        assertEquals(0x0001, s.getHL());
        assertEquals(0x10, s.A);
        assertTrue(s.c && s.s);
    }

    @Test
    public void logicAndRotates() throws Exception {
        // CMA, RLC and RAL leave an 8-bit accumulator, so the next ADI carries right.
        State s = run("MVI A, 05H\nCMA\nADI 06H\nHLT");
        // 05H complemented is FAH; plus 06H is 100H, so A=0 with carry.
        assertEquals(0, s.A);
        assertTrue(s.c);
        s = run("MVI A, 80H\nRLC\nMOV B, A\nADI 01H\nHLT");
        assertEquals(0x01, s.B);
        assertFalse(s.c);
        // STC feeds 1 into RAL while bit 7 goes to carry, giving 01H.
        s = run("STC\nMVI A, 80H\nRAL\nMOV B, A\nADI 01H\nHLT");
        assertEquals(0x01, s.B);
        assertFalse(s.c);
        // RRC turns 01H into 80H with carry; RAR shifts that carry in for C0H and clears it; F0H
        // AND 3CH OR 0FH XOR FFH gives C0H, two bits set so parity is even.
        s = run("MVI A, 01H\nRRC\nMOV B, A\nRAR\nMOV C, A\nMVI A, 0F0H\nANI 3CH\nORI 0FH\n"
                + "XRI 0FFH\nHLT");
        assertEquals(0x80, s.B);
        assertEquals(0xC0, s.C);
        assertEquals(0xC0, s.A);
        assertTrue(s.p && !s.c);
        // Step text shows data as two hex digits without the H suffix.
        assertEquals("ORI  0F", step("ORI")[2]);
        assertTrue(step("RRC")[5].contains("LS bit"));
    }

    @Test
    public void jumpsCallsReturnsRstAndStack() throws Exception {
        // Addresses: SUBR is at 2011H, RZ at 2012H, DONE's HLT at 2014H, so pc ends at 2015H; XRA
        // A sets Z so RZ returns, a taken return of 12 T states.
        State s = run("LXI SP, 3000H\nMVI B, 03H\nLOOP: DCR B\nJNZ LOOP\nCALL SUBR\nJMP DONE\n"
                + "MVI B, 11H\nSUBR: XRA A\nRZ\nRET\nDONE: HLT");
        assertEquals(0, s.B);
        assertEquals(0x3000, s.sp);
        assertEquals(0x2015, s.pc);
        // A handler that moves pc is logged at its own address.
        assertEquals("2012", step("RZ")[1]);
        assertEquals("12", step("RZ")[0]);
        // RET is at 2009H after LXI (3), CALL (3), HLT and MVI (2).
        s = run("LXI SP, 3000H\nCALL SUBR\nHLT\nSUBR: MVI A, 42H\nRET");
        assertEquals(0x42, s.A);
        assertEquals("2009", step("RET")[1]);
        // PCHL jumps to the second HLT at 2005H, so pc ends at 2006H.
        s = run("LXI H, 2005H\nPCHL\nHLT\nHLT");
        assertEquals("2003", step("PCHL")[1]);
        assertEquals(0x2006, s.pc);
        // RST n beside RSTn; 12 T states; RST7 goes to 38H.
        s = run("#{mem{8=3E;9=77;A=C9;0=76;38=76}}\nLXI SP, 3000H\nRST 1\nRST0");
        assertEquals(0xCF, s.memory_read(0x2003));
        assertEquals(0x77, s.A);
        assertEquals("12", step("RST1")[0]);
        assertEquals("2004", step("RST0")[1]);
        assertEquals(0x20, s.memory_read(0x2FFF));
        assertEquals(0x05, s.memory_read(0x2FFE));
        s = run("#{mem{38=76}}\nRST7");
        assertTrue(step("RST7")[5].contains("38H"));
        assertEquals(0x39, s.pc);
        // Only 0 to 7 are taken after RST.
        run("RST 8\nHLT");
        assertTrue(logged("Invalid Command"));
        // PUSH PSW keeps AC at bit 4.
        s = run("LXI SP, 3000H\nMVI A, 08H\nADI 08H\nPUSH PSW\nPOP B\nLXI H, 1234H\nPUSH H\n"
                + "LXI H, 5678H\nXTHL\nHLT");
        assertEquals(0x10, s.C);
        assertEquals(0x1234, s.getHL());
        assertEquals(0x5678, s.memory_read(0x2FFE) | s.memory_read(0x2FFF) << 8);
    }

    @Test
    public void inOutRimSimAndInterrupts() throws Exception {
        // IN reads 41H from port 10H, INR makes 42H and OUT stores it in port 20H.
        ports[0x10] = 0x41;
        State s = run("IN 10H\nINR A\nOUT 20H\nHLT");
        assertEquals(0x42, ports[0x20]);
        assertEquals("OUT  20", step("OUT")[2]);
        // SIM with bit 3 masks RST 6.5 by its 1 bit and unmasks 7.5/5.5 by 0 bits; RIM shows the
        // masks, EI and SID.
        s = load("#{mem{3C=3E;3D=75;3E=76;34=3E;35=65;36=76;2C=3E;2D=55;2E=76}}\n"
                + "LXI SP, 3000H\nEI\nMVI A, 0AH\nSIM\nRIM\nMOV B, A\nMVI A, 0C0H\nSIM\nNOP\nHLT");
        for (int i = 0; i < 8; i++) core.executeStep();
        assertEquals(0x8A, s.B);
        assertEquals(Boolean.TRUE, sod);
        // Id 1 enters the 3CH handler and the step runs its MVI.
        core.interrupt(1, true);
        core.executeStep();
        assertEquals(0x75, s.A);
        core.interrupt(3, true);
        core.executeStep();
        assertEquals(0x55, s.A);
        // Id 2 reaches 34H, masked by the first SIM, so A keeps 55H.
        core.interrupt(2, true);
        core.executeStep();
        assertEquals(0x55, s.A);
    }

    @Test
    public void numbersLabelsAndComments() throws Exception {
        // Suffix H is hex, D decimal, B binary; a bare 3F is read as hex.
        State s = run("MVI A, 0FFH\nMVI B, 10D\nMVI C, 101B\nMVI D, 3F\nLXI H, 0ABCDH\nHLT");
        assertEquals(0xFF, s.A);
        assertEquals(10, s.B);
        assertEquals(5, s.C);
        assertEquals(0x3F, s.D);
        assertEquals(0xABCD, s.getHL());
        assertTrue(logged("2:Binary '101B'"));
        // Errors give their line, also after a label and a block comment, and stop the run.
        run("START: NOP\nMVI A, 256D\nNOP");
        assertTrue(logged("line-2: Invalid 8bit data"));
        assertTrue(steps.isEmpty());
        run("/* two\nlines */ NOP // note\nLXI H, 10000H\nNOP");
        assertTrue(logged("line-3: Invalid 16bit data"));
        // A line that begins with a block comment, after one that ends the line before, keeps its code.
        s = run("NOP /* a */\n/* b */ MVI A, 05H\nHLT");
        assertEquals(5, s.A);
        run("NOP\nINR X\nHLT");
        assertTrue(logged("line-2: Invalid Register: \"X\""));
        run("LOOP: NOP\nMVI A, 1G\nXYZ\nNOP");
        assertTrue(logged("line-2: Invalid digit"));
        assertTrue(logged("line-3: Invalid Command: \"XYZ\""));
        run("#{reg{d=44;\ne=1}}\nMVI A, 01H\nXYZ");
        assertTrue(logged("line-4: Invalid Command: \"XYZ\""));
        // A forward label gets its address; an undefined one is reported.
        s = run("JMP SKIP\nMVI A, 11H\nSKIP: HLT");
        assertEquals(0x05, s.memory_read(0x2001));
        assertEquals(0, s.A);
        // An undefined label fails the whole load, so no step is recorded.
        run("NOP\nJMP NOWHERE\nHLT");
        assertTrue(logged("line-2: Id does'nt exist: \"NOWHERE\""));
        assertTrue(steps.isEmpty());
    }

    @Test
    public void configBlock() throws Exception {
        // Register names are taken in either case.
        State s = run("#{ mem{2100=AB; 2101=CD} reg{a=12; B=34} flag{c=1; z=1} }\nHLT");
        assertEquals(0xAB, s.memory_read(0x2100));
        assertEquals(0xCD, s.memory_read(0x2101));
        assertEquals(0x12, s.A);
        assertEquals(0x34, s.B);
        assertTrue(s.c && s.z);
        // Each pair is a malformed config block and the message it must log.
        String[][] bad = {{"#{reg{x=1}}", "config: Invalid register"},
                {"#{mem{2000}}", "config: Invalid syntax"}, {"#{mem{2000=zz}}", "config: Invalid syntax"},
                {"#{flag{q=1}}", "config: Invalid flag"},
                {"#{mem{zz=1}}", "config: Invalid memory address"},
                {"#{mem{2000=1}", "config: check brackets"}};
        for (String[] b : bad) {
            s = run(b[0] + "\nMVI A, 05H\nHLT");
            assertTrue(b[1], logged(b[1]));
            // 2000H stays 0 and no steps run, so a bad config block stops the program from being
            // assembled.
            assertEquals(0, s.memory_read(0x2000));
            assertTrue(steps.isEmpty());
        }
    }
}
