/*
 * Emulates an 8-bit processor's instruction set by mapping each opcode byte to an Instruction
 * whose action reads and updates registers, flags, memory, ports and the stack through the shared
 * State. The constructor starts a background thread that fills the table with init() and only then
 * sets is_ready, so interpret() refuses to run until that thread finishes. Each interpret() call
 * fetches one opcode with state.getNext() and runs its action, which fetches any operand bytes and
 * calls log() to build the data_stream row; interpret then sends that row to Core as an EXECUTION
 * update. Actions return true to continue, and the halt action returns false, which interpret
 * passes back to its caller.
 */
package com.Fentato.Processor.Processor.Engine.Instructions;

import android.util.Log;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.Fentato.Processor.Processor.Data.Data;
import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;

/**Decodes opcodes through a table of 256 instructions.<br>
 *Each instruction works on the {@link com.Fentato.Processor2.State } instance,
 *and the log of every executed instruction is sent to the {@link com.Fentato.Processor2.Core } object.
 */
public class Interpreter
{
    /**
     * Receives an ERROR update when interpret is called before the table is ready, and an
     * EXECUTION update with the log row after each executed instruction.
     */
    private final Core core;
    /**
     * Holds the register file, flags, memory, ports, stack and program counter that the
     * instruction actions read and write; apart from the scratch fields below, the interpreter
     * keeps no processor state of its own.
     */
    private final State state;
    /**
     * Scratch values shared by all action closures and also reused as MOV loop counters during
     * init. Actions that read them assign them first, so nothing carries over from one instruction
     * to the next.
     */
    private int firstOperand,secondOperand,result;
    /**
     * Row describing the last executed instruction: slot 0 holds the cycle count, 1 the address, 2
     * the assembly text, 3 the opcode bytes, 4 the operand pattern, 5 the description and 6 the
     * status. log replaces the array on each call, and interpret overwrites slot 6 before sending
     * it.
     */
    String[]data_stream;
    public boolean wait=false;
    /**
     * Opcode-indexed dispatch table. It is static, so every Interpreter shares it, and each
     * constructor's init thread replaces the entries with closures bound to that instance's state.
     * Slots left null are treated as invalid commands.
     */
    private static Instruction[] instruction=new Instruction[256];
    /**
     * Written by the init thread and read by interpret on the caller's thread. Because the field
     * is volatile, a reader that sees true also sees the table entries written before it.
     */
    volatile boolean is_ready=false;
    /**
     * Stores the collaborators and fills the instruction table off the calling thread. The object
     * is usable at once, but interpret fails with a not-ready error until the background init
     * completes.
     */
    public Interpreter(Core core,State state)
    {
        this.core=core;
        this.state=state;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Keeps interpret blocked while the table is being filled, and opens it only after
                // init has returned.
                is_ready=false;
                init();
                is_ready=true;
            }
        }).start();
    }
    /**
     * Diagnostic dump that writes one debug line for each opcode from 0 to 255, saying whether a
     * handler is installed. If it runs before init finishes, it reports slots as null that are
     * only not yet filled.
     */
    public void test()
    {
        for(int i=0;i<=255;i++)
        {
            if(instruction[i]==null)
            {
                Log.d("IDEAct","Instruction: "+i+" : "+converter.int2str(i)+" null########");
             }else Log.d("IDEAct","Instruction: "+i+" : "+converter.int2str(i)+" ok");
        }
    }
    /**
     * Fetches the next opcode and runs its instruction.
     * Returns false when the device is not ready, the opcode is invalid or execution halts.
     */
    public boolean interpret()
    {
        // Guards against running before the init thread has built the table. No opcode is fetched
        // in this case, so pc is left unchanged.
        if(!is_ready)
        {
            core.onUpdate(Core.ERROR,"Device is not Ready!");
            return false;
        }
        // Fetches the opcode byte. x indexes the 256-entry table directly, so getNext must yield a
        // value from 0 to 255.
        int x=state.getNext();
        Log.d("IDEAct","Instruction: "+x);
        // An unassigned opcode is reported to ErrorHandler rather than to Core, and no data_stream
        // row is sent. The opcode byte has already been consumed at this point.
        if(instruction[x]==null)
        {
            ErrorHandler.addError("Invalid Command!");
            return false;
        }else
        {
           // The action fetches its own operand bytes, performs the operation and calls log, which
           // replaces data_stream with this instruction's row.
           boolean ans= instruction[x].action();
            // log fills slot 6 with the T-state count; here it is replaced by a status marker. It
            // becomes null when execution continues and an empty string when the action returned
            // false, as HLT does.
            data_stream[6]=ans?null:"";
            // Core receives the whole row for display. Since log builds a new array for each
            // instruction, a row already handed over is not changed by later instructions.
            core.onUpdate(Core.EXECUTION,data_stream);
            return ans;
        }
    }
    /**
     * Builds the row for the instruction just executed: cycle is its T-state count, thought the
     * operand pattern, meaning the description, code the assembly text, and opcode the
     * instruction's bytes in memory order. It must be called after all operand bytes are fetched
     * and before any jump, call, return or restart changes pc, because the address is derived from
     * pc.
     */
    public void log(int cycle,String thought,String meaning,String code,int ...opcode)
    {
        data_stream=new String[8];
        data_stream[0]=cycle+"";
        // Recovers the instruction's start address by subtracting its byte count from pc, which
        // already points past the operands. For a CALL at 0x2000 with two address bytes, pc is
        // 0x2003, and 0x2003 minus 3 gives 0x2000, shown as four digits.
        data_stream[1]=converter.int2str(state.pc()-opcode.length, 4);
        data_stream[2]=code;
        data_stream[3]=group(opcode);
        data_stream[4]=thought;
        data_stream[5]=meaning;
        // Records State.T_STATE here, but interpret overwrites this slot with its status marker
        // before the row is sent.
        data_stream[6]=state.T_STATE+"";
    }
    /**
     * Joins the converter.int2str text of each byte, each followed by two spaces, so {0xCD, 0x00,
     * 0x20} yields three spaced groups with a trailing gap. An empty array yields an empty string.
     */
    public String group(int[] code)
    {
        String x="";
        for(int i=0;i<code.length;i++)
            x+= converter.int2str(code[i] )+"  ";
        return x;
    }
    /**
     * Fills the dispatch table, using 8-way loops for register-indexed forms and single entries
     * for the rest. Later assignments overwrite earlier ones, which matters because the MOV loop
     * covers opcode 0x76, which HLT reclaims at the end. Each closure captures the loop index in a
     * final local because the loop variable itself cannot be captured.
     */
    public void init()
    {
        // ACI fetches the immediate byte from the instruction stream and adds it to A together
        // with the carry through State.addWithCarry. The log entry lists both the opcode and that
        // byte, so the address calculation counts two bytes.
        instruction[0xCE]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.A;
                secondOperand=state.getNext();
                state.addWithCarry(firstOperand,secondOperand,true);
                log(7,"ACI 8b•","Add immediate 8bit with accumulator with carry and store to acc.","ACI  "+ converter.int2str(secondOperand),0xCE,secondOperand);

                return true;
            }
        };
        // ADC r covers opcodes 0x88 to 0x8F. The low three opcode bits pick the source through
        // state.R, so 0x8A reads register index 2.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0x88]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.A;
                    secondOperand = state.R(reg);
                    state.addWithCarry(firstOperand, secondOperand, true);
                    // Register index 6 is charged 7 T-states instead of 4. The same index-6 test,
                    // with different counts, recurs in every register-indexed loop below.
                    log(reg==6?7:4, "ADC R•", "Add R value with accumulator with carry and store to acc.", "ADC  " + State.REG[reg], 0x88+ reg);
                    return true;
                }
            };
        }
        // ADD r covers opcodes 0x80 to 0x87 and selects its operand the same way as ADC, but
        // addByte excludes the carry. The interpreter does not write A here and leaves the sum to
        // State.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0x80]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.A;
                    secondOperand = state.R(reg);
                    state.addByte(firstOperand, secondOperand, true);
                    log(reg==6?7:4, "ADD R•", "Add R value with accumulator and store to acc.", "ADD  " + State.REG[reg], 0x80+ reg);
                    return true;
                }
            };
        }
        // ADI is the immediate form of ADD: the operand comes from the byte after the opcode
        // rather than from a register.
        instruction[0xC6]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.A;
                secondOperand=state.getNext();
                state.addByte(firstOperand,secondOperand,true);
                log(7,"ADI 8b•","Add immediate 8bit data with accumulator and store to acc.","ADI  "+ converter.int2str(secondOperand),0xC6,secondOperand);
                return true;
            }
        };
        // ANA r covers opcodes 0xA0 to 0xA7. The AND is computed here and handed to setAccLogic,
        // whereas ORA and XRA below assign A themselves and call logicUpdate.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[0xA0+ reg]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.A;
                    secondOperand = state.R(reg);
                    result = firstOperand & secondOperand;
                    state.setAccLogic(result,false,true);
                    log(reg==6?7:4, "ANA R•", "AND R value with accumulator and store to acc.", "ANA  " + State.REG[reg], 0xA0+ reg);
                    return true;
                }
            };
        }
        // ANI ANDs the immediate byte with A, so A=0xF3 and 0x0F give 0x03, and hands the result
        // to setAccLogic like ANA.
        instruction[0xE6]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.A;
                secondOperand=state.getNext();
                result = firstOperand & secondOperand;
                state.setAccLogic(result,false,true);
                log(7,"ANI 8b•","AND immediate 8 bit data with accumulator and store to acc.","ANI  "+ converter.int2str(secondOperand),0xE6,secondOperand);
                return true;
            }
        };
        // CALL receives the target address low byte first, so bytes 0x34 then 0x12 mean 0x1234;
        // the assembly text prints the high byte first so it reads as that address. log runs
        // before state.call so it still sees pc just past the three-byte instruction.
        instruction[0xCD]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                log(18,"CALL 16b•","Call subroutine to 16b address.","CALL "+converter.int2str(secondOperand)+converter.int2str(firstOperand), 0xCD,firstOperand,secondOperand);
                state.call(firstOperand,secondOperand);
                return true;
            }
        };
        // CC always consumes both address bytes, so pc advances past the instruction even when the
        // call is skipped. A taken call is charged 18 T-states and a skipped one 9.
        instruction[0xDC]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.c)
                {
                    log(18,"CC 16b•","Call subroutine to 16b address if Carry=true.","CC   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xDC,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }else
                {
                    log(9,"CC 16b•","Call subroutine to 16b address if Carry=true.","CC   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xDC,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CNC has the same shape as CC with the carry test inverted. The conditional calls below
        // follow this pattern with a different flag.
        instruction[0xD4]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.c)
                {
                    log(18,"CNC 16b•","Call subroutine to 16b address if Carry=false.","CNC  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xD4,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }else
                {
                    log(9,"CNC 16b•","Call subroutine to 16b address if Carry=false.","CNC  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xD4,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CP takes the call when the sign flag s is clear.
        instruction[0xF4]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.s)
                {
                    log(18,"CP 16b•","Call subroutine to 16b address if A>0.","CP   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xF4,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }else
                {
                    log(9,"CP 16b•","Call subroutine to 16b address if A>0.","CP   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xF4,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CM takes the call when the sign flag is set. Each branch returns on its own, but both
        // continue execution.
        instruction[0xFC]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.s)
                {
                    log(18,"CM 16b•","Call subroutine to 16b address if A<0.","CM   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xFC,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                    return true;
                }
                else
                    {
                    log(9,"CM 16b•","Call subroutine to 16b address if A<0","CM   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xFC,firstOperand,secondOperand);
                    return true;
                }
            }
        };
        // CPE takes the call when the parity flag p is set.
        instruction[0xEC]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.p)
                {
                    log(18,"CPE 16b•","Call subroutine to 16b address if Parity even","CPE  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xEC,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }
                else
                {
                    log(9,"CPE 16b•","Call subroutine to 16b address if Parity even","CPE  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xEC,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CPO takes the call when the parity flag is clear.
        instruction[0xE4]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.p)
                {
                    log(18,"CPO 16b•","Call subroutine to 16b address if Parity odd.","CPO  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xE4,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }
                else
                {
                    log(9,"CPO 16b•","Call subroutine to 16b address if Parity odd.","CPO  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xE4,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CZ takes the call when the zero flag z is set.
        instruction[0xCC]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.z)
                {
                    log(18,"CZ 16b•","Call subroutine to 16b address if A=0.","CZ   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xCC,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }
                else
                {
                    log(9,"CZ 16b•","Call subroutine to 16b address if A=0.","CZ   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xCC,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // CNZ takes the call when the zero flag is clear.
        instruction[0xC4]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.z)
                {
                    log(18,"CNZ 16b•","Call subroutine to 16b address if A!=0.","CNZ  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xC4,firstOperand,secondOperand);
                    state.call(firstOperand,secondOperand);
                }
                else
                {
                    log(9,"CNZ 16b•","Call subroutine to 16b address if A!=0.","CNZ  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xC4,firstOperand,secondOperand);
                }
                return true;
            }
        };
        instruction[0x2F]=new Instruction() {
            @Override
            public boolean action()
            {
                // The complement is masked to eight bits because Java's ~ flips all 32 bits of the
                // int. A=0x3C becomes 0xC3, not a negative value.
                state.A= ~state.A&0xFF;
                log(4,"","Complement accumulator.","CMA  ",0x2F);
                return true;
            }
        };
        instruction[0x3F]=new Instruction() {
            @Override
            public boolean action() {

                // CMC inverts only the carry and leaves the other flags alone.
                state.c = !state.c;
                log(4, "", "Complement carry.", "CMC  ", 0x3F);
                return true;
            }
        };
        // CMP r covers opcodes 0xB8 to 0xBF and performs a subtraction only to set the flags.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0xB8]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.A;
                    secondOperand = state.R(reg);
                    state.subtract(firstOperand, secondOperand, true);
                    // Puts back the accumulator value saved before subtract, so after the
                    // comparison A is unchanged and only the flag effects remain.
                    state.A=firstOperand;
                    log(reg==6?7:4, "CMP R•", "Compare R with Accumulator.", "CMP  " + State.REG[reg], 0xB8+ reg);
                    return true;
                }
            };
        }
        // CPI compares A with the immediate byte using the same subtract-then-restore sequence as
        // CMP.
        instruction[0xFE]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.A;
                secondOperand=state.getNext();
                state.subtract(firstOperand,secondOperand,true);
                state.A=firstOperand;
                log(7,"CPI 8b•","Compare Accumulator with 8bit immediate data","CPI  "+ converter.int2str(secondOperand),0xFE,secondOperand);
                return true;
            }
        };
        // DAA adjusts A after BCD addition using the auxiliary carry a and the carry c.
        instruction[0x27]=new Instruction() {
            @Override
            public boolean action()
            {
                int temp=state.A;
                // Low digit correction: if the auxiliary carry is set or the low nibble exceeds 9,
                // 6 is added and a is set; otherwise a is cleared. For example, A=0x9B has low
                // nibble 0xB, so temp becomes 0xA1.
                if(state.a ||(state.A&0xF)>9)
                {
                    temp=state.A+6;
                    state.a=true;
                }else state.a=false;
                // High digit correction works on the possibly adjusted temp. Continuing the
                // example, 0xA1 has high nibble 0xA, so 0x60 is added, giving 0x101, and the carry
                // is set.
                if(state.c ||(temp>>4)>9)
                {
                    temp=temp+0x60;
                    state.c=true;
                }else state.c=false;
                // Flags are derived from the unmasked temp before A keeps only the low byte. In
                // the example, A ends as 0x01 with the carry set.
                state.arithUpdate(temp,false);
                state.A= temp&0xFF;
                log(4,"","Decimal adjust accumulator.","DAA  ",0x27);
                return true;
            }
        };
        // DAD B adds BC into HL as 16-bit values, and carry is the only flag it changes.
        instruction[0x09]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getHL();
                secondOperand=state.getBC();
                result=firstOperand+secondOperand;
                state.setHL(result);
                // Carry is set when the int sum has any bit above bit 15. HL=0xFFFF plus BC=0x0002
                // gives 0x10001, so c becomes true. The sum is passed to setHL unmasked.
                state.c=((~0xFFFF)&result)>0;
                log(10, "DAD rp•", "Double ADd. i.e, HL=HL+rp", "DAD  "+"BC", 0x09);
                return true;
            }
        };
        instruction[0x19]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getHL();
                secondOperand=state.getDE();
                result=firstOperand+secondOperand;
                state.setHL(result);
                state.c=((~0xFFFF)&result)>0;
                log(10, "DAD rp•", "Double ADd. i.e, HL=HL+rp", "DAD  "+"DE", 0x19);
                return true;
            }
        };
        // Adding HL to itself doubles it, so HL=0x8000 gives 0x10000 and sets the carry.
        instruction[0x29]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getHL();
                secondOperand=state.getHL();
                result=firstOperand+secondOperand;
                state.setHL(result);
                state.c=((~0xFFFF)&result)>0;
                log(10, "DAD rp•", "Double ADd. i.e, HL=HL+rp", "DAD  "+"HL", 0x29);
                return true;
            }
        };
        // SP is read directly from its field because it is not split into two byte registers like
        // the other pairs.
        instruction[0x39]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getHL();
                secondOperand=state.sp;
                result=firstOperand+secondOperand;
                state.setHL(result);
                state.c=((~0xFFFF)&result)>0;
                log(10, "DAD rp•", "Double ADd. i.e, HL=HL+rp", "DAD  "+"SP", 0x39);
                return true;
            }
        };
        // For DCR r, the table slot and the logged opcode both come from Data.getR with the same
        // register index, so they name the same opcode.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[Data.getR(reg_idx, 0, 5)]=new Instruction() {
                @Override
                public boolean action() {
                    // The decrement is not masked here, so for a register holding 0 both state.R
                    // and arithUpdate receive -1. The carry argument is false, and the flag update
                    // runs after the register is written, the reverse of INR's order.
                    firstOperand = state.R(reg)-1;
                    state.R(reg,firstOperand);
                    state.arithUpdate(firstOperand,false);
                    log(reg==6?10:4, "DCR R•", "Decrement register R", "DCR  " + Data.REG[reg], Data.getR(reg,0,5));
                    return true;
                }
            };
        }
        // DCX B decrements BC as a 16-bit value. None of the four DCX forms update any flags.
        instruction[0x0B]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setBC(state.getBC()-1);
                log(6, "DCX rp•", "Decrement register pair", "DCX  "+"BC", 0x0B);
                return true;
            }
        };
        instruction[0x1B]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setDE(state.getDE()-1);
                log(6, "DCX rp•", "Decrement register pair", "DCX  "+"DE", 0x1B);
                return true;
            }
        };
        instruction[0x2B]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setHL(state.getHL()-1);
                log(6, "DCX rp•", "Decrement register pair", "DCX  "+"HL", 0x2B);
                return true;
            }
        };
        // SP is wrapped explicitly here: 0x0000 minus 1 gives -1, which the mask turns into
        // 0xFFFF.
        instruction[0x3B]=new Instruction() {
            @Override
            public boolean action()
            {
                state.sp--;
                state.sp&=0xFFFF;
                log(6, "DCX rp•", "Decrement register pair", "DCX  "+"SP", 0x3B);
                return true;
            }
        };
        // DI tells the interrupt controller on State to disable interrupts, after the row has been
        // logged.
        instruction[0xF3]=new Instruction() {
            @Override
            public boolean action()
            {
                log(4,"","Disable Interrupt","DI",0xF3);
                state.interrupt.DI();
                return true;
            }
        };
        instruction[0xFB]=new Instruction() {
            @Override
            public boolean action()
            {
                log(4,"","Enable Interrupt.","EI",0xFB);
                state.interrupt.EI();
                return true;
            }
        };
        // IN uses the immediate byte to select the port, and the value from state.getPort replaces
        // A.
        instruction[0xDB]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                state.A=state.getPort(firstOperand);
                log(10,"IN 8b•","Input 8bit data from port to accumulator.","IN   "+ converter.int2str(firstOperand),0xDB,firstOperand);
                return true;
            }
        };
        // INR r gives the incremented value to arithUpdate before storing it, with the carry
        // argument false. An incremented 0xFF reaches both calls as 0x100, because nothing masks
        // it here.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[Data.getR(reg_idx, 0, 4)]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.R(reg)+1;
                    state.arithUpdate(firstOperand,false);
                    state.R(reg,firstOperand);
                    log(reg==6?10:4, "INR R•", "Increment register R.", "INR  " + Data.REG[reg], Data.getR(reg,0,4));
                    return true;
                }
            };
        }
        // INX B increments BC as a 16-bit value without touching the flags.
        instruction[0x03]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setBC(state.getBC()+1);
                log(6, "INX rp•", "Increment register pair.", "INX  "+"BC", 0x03);
                return true;
            }
        };
        instruction[0x13]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setDE(state.getDE()+1);
                log(6, "INX rp•", "Increment register pair.", "INX  "+"DE", 0x13);
                return true;
            }
        };
        instruction[0x23]=new Instruction() {
            @Override
            public boolean action()
            {
                state.setHL(state.getHL()+1);
                log(6, "INX rp•", "Increment register pair.", "INX  "+"HL", 0x23);
                return true;
            }
        };
        // SP wraps from 0xFFFF to 0x0000 through the explicit mask.
        instruction[0x33]=new Instruction() {
            @Override
            public boolean action()
            {
                state.sp++;
                state.sp&=0xFFFF;
                log(6, "INX rp•", "Increment register pair.", "INX  "+"SP", 0x33);
                return true;
            }
        };
        // JMP assembles the target from the low and then the high byte, so 0x00 and 0x20 give
        // 0x2000.
        instruction[0xC3]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                log(10,"JMP 16b•","Jump to 16bit address.","JMP  "+converter.int2str(secondOperand)+converter.int2str(firstOperand), 0xC3,firstOperand,secondOperand);
                // Loading pc after log keeps the logged address as the jump's own location rather
                // than its target.
                state.pc(firstOperand|(secondOperand<<8));
                return true;
            }
        };
        // JC reads both address bytes whether or not the jump is taken, so a skipped jump resumes
        // at the next instruction. A taken jump costs 10 T-states and a skipped one 7.
        instruction[0xDA]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.c)
                {
                    log(10,"JC 16b•","Jump to 16bit address if Carry=true.","JC   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xDA,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }else
                {
                    log(7,"JC 16b•","Jump to 16bit address if Carry=true.","JC   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xDA,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // JNC jumps when the carry is clear. The remaining conditional jumps follow the same
        // pattern, testing s, p or z.
        instruction[0xD2]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.c)
                {
                    log(10,"JNC 16b•","Jump to 16bit address if Carry=false.","JNC  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xD2,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }else
                {
                    log(7,"JNC 16b•","Jump to 16bit address if Carry=false.","JNC  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xD2,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // JP jumps when the sign flag is clear.
        instruction[0xF2]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.s)
                {
                    log(10,"JP 16b•","Jump to 16bit address if A>0.","JP   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xF2,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                    {
                    log(7,"JP 16b•","Jump to 16bit address if A>0.","JP   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xF2,firstOperand,secondOperand);
                    }
                return true;
            }
        };
        // JM jumps when the sign flag is set.
        instruction[0xFA]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.s)
                {
                    log(10,"JM 16b•","Jump to 16bit address if A<0.","JM   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xFA,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                   {
                    log(7,"JM 16b•","Jump to 16bit address if A<0.","JM   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xFA,firstOperand,secondOperand);
                    }
                return true;
            }
        };
        // JPE jumps when the parity flag is set.
        instruction[0xEA]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.p)
                {
                    log(10,"JPE 16b•","Jump to 16bit address if Parity even.","JPE  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xEA,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                    {
                    log(7,"JPE 16b•","Jump to 16bit address if Parity even.","JPE  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xEA,firstOperand,secondOperand);
                    }
                return true;
            }
        };
        // JPO jumps when the parity flag is clear.
        instruction[0xE2]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.p)
                {
                    log(10,"JPO 16b•","Jump to 16bit address if Parity odd.","JPO  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xE2,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                    {
                    log(7,"JPO 16b•","Jump to 16bit address if Parity odd.","JPO  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xE2,firstOperand,secondOperand);
                    }
                return true;
            }
        };
        // JZ jumps when the zero flag is set.
        instruction[0xCA]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(state.z)
                {
                    log(10,"JZ 16b•","Jump to 16bit address if A=0.","JZ   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xCA,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                {
                    log(7,"JZ 16b•","Jump to 16bit address if A=0.","JZ   "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xCA,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // JNZ jumps when the zero flag is clear.
        instruction[0xC2]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                if(!state.z)
                {
                    log(10,"JNZ 16b•","Jump to 16bit address if A!=0.","JNZ  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xC2,firstOperand,secondOperand);
                    state.pc(firstOperand|(secondOperand<<8));
                }
                else
                {
                    log(7,"JNZ 16b•","Jump to 16bit address if A!=0.","JNZ  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0xC2,firstOperand,secondOperand);
                }
                return true;
            }
        };
        // LDA reads one byte from a direct address built by shifting the high byte into bits 8 to
        // 15 and ORing in the low byte.
        instruction[0x3A]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                state.A=state.memory_read((secondOperand<<8)|firstOperand);
                log(13,"LDA 16b•","Load 8bit data from 16b address to accumulator.","LDA  "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0x3A,firstOperand,secondOperand);
                return true;
            }
        };
        // LDAX B uses the BC pair as the address of the byte loaded into A. The table installs
        // only the BC and DE forms.
        instruction[0x0A]=new Instruction() {
            @Override
            public boolean action()
            {
                state.A=state.memory_read(state.getBC());
                log(7,"LDAX rp•","Load 8bit data from address of register pair value to accumulator.","LDAX " +"BC",0x0A);
                return true;
            }
        };
        instruction[0x1A]=new Instruction() {
            @Override
            public boolean action()
            {
                state.A=state.memory_read(state.getDE());
                log(7,"LDAX rp•","Load 8bit data to accumulator from memory location with rp value.","LDAX " +"DE",0x1A);
                return true;
            }
        };
        // LHLD reads two consecutive bytes, the lower address into L and the next into H. Address
        // 0x2050 loads L from 0x2050 and H from 0x2051.
        instruction[0x2A]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=((secondOperand<<8)|firstOperand);
                state.L=state.memory_read(result);
                state.H=state.memory_read(result+1);
                log(16,"LHLD 16b•","Load HL pair with value at memory location with 16bit address.","LHLD "+ converter.int2str(secondOperand)+ converter.int2str(firstOperand),0x2A,firstOperand,secondOperand);
                return true;
            }
        };
        // In LXI B the first immediate byte is the low half, so bytes 0x34 and 0x12 set BC to
        // 0x1234.
        instruction[0x01]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=((secondOperand<<8)|firstOperand);
                state.setBC(result);
                log(10,"LXI rp, 16b•","Load register pair with 16bit immediate value.","LXI  "+"BC, "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0x01,firstOperand,secondOperand);
                return true;
            }
        };
        instruction[0x11]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=((secondOperand<<8)|firstOperand);
                state.setDE(result);
                log(10,"LXI rp, 16b•","Load register pair with 16bit immediate value.","LXI  "+"DE, "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0x11,firstOperand,secondOperand);
                return true;
            }
        };
        instruction[0x21]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=((secondOperand<<8)|firstOperand);
                state.setHL(result);
                log(10,"LXI rp, 16b•","Load register pair with 16bit immediate value.","LXI  "+"HL, "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0x21,firstOperand,secondOperand);
                return true;
            }
        };
        // LXI SP writes the stack pointer field directly, with the same low-then-high byte order.
        instruction[0x31]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                state.sp=((secondOperand<<8)|firstOperand);
                log(10,"LXI rp, 16b•","Load register pair with 16bit immediate value.","LXI  "+"SP, "+converter.int2str(secondOperand)+converter.int2str(firstOperand),0x31,firstOperand,secondOperand);
                return true;
            }
        };
        // MOV opcodes are 0x40 + destination*8 + source
        for(firstOperand=0;firstOperand<8;firstOperand++)
        {
            // The enclosing destination loop uses the shared firstOperand field as its counter,
            // and this source loop uses secondOperand. interpret is blocked until init finishes,
            // so no action sees these values.
            for(secondOperand=0;secondOperand<8;secondOperand++)
            {
                // The loop counters are copied into locals that the closure captures. Otherwise
                // the closure would read the shared fields at execution time.
                final int reg = firstOperand;
                final int src = secondOperand;
                // l is the destination index halved with the remainder dropped, the same as reg /
                // 2, so destinations 2 and 3 both give 1.
                int l = (reg % 2 == 0) ? reg / 2 : (reg - 1) / 2;
                // Shift binds more loosely than +, so the high nibble is 4 + l; the low nibble is
                // 8 for odd destinations plus the source. For destination 3 and source 5, l=1
                // gives 0x50 and 1*8+5 = 13, so the opcode is 0x5D. Destination 6 with source 6
                // yields 0x76, which HLT later replaces.
                final int opcode = (0x04 + (l) << 4) | (reg % 2) * 8 + src;
                instruction[(0x04 + (l) << 4) | (reg % 2) * 8 + src] = new Instruction() {
                    @Override
                    public boolean action() {
                        state.R(reg, state.R(src));
                        log((reg == 6) || (src == 6) ? 7 : 4, "MOV R1, R2•", "Move value of R2 to R1", "MOV  " + Data.REG[reg] + ", " + Data.REG[src], opcode);
                        return true;
                    }
                };
            }
        }
        // MVI r stores one immediate byte into the register chosen by the index. Register index 6
        // costs 10 T-states and the others 7.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            // Computed once so that the table slot and the byte recorded by log are the same
            // value.
            final int opcode=Data.getR(reg_idx,0,6);
            instruction[opcode]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.getNext();
                    state.R(reg, firstOperand);
                    log(reg==6?10:7, "MVI R, 8b•", "Move immediate 8bit value to register R.", "MVI  " + Data.REG[reg] + ", " + converter.int2str(firstOperand), opcode, firstOperand);
                    return true;
                }
            };
        }
        // NOP changes pc only through the opcode fetch and sends a 4 T-state row.
        instruction[0x00]=new Instruction() {
            @Override
            public boolean action() {
                log(4,"","No Operation","NOP",0x00);
                return true;
            }
        };
        // ORA r ORs the register into A, assigns the result directly, and then lets logicUpdate
        // set the flags from it.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0xB0]=new Instruction() {
                @Override
                public boolean action() {
                    result = state.A | state.R(reg);
                    state.A = result;
                    state.logicUpdate(result,false,false);
                    log(reg==6?7:4, "ORA R•", "OR accumulator with register R and store to acc.", "ORA  " + Data.REG[reg], 0xB0+ reg);
                    return true;
                }
            };
        }
        // ORI is the immediate form of ORA: A=0x50 with 0x0F gives 0x5F.
        instruction[0xF6]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                result= state.A | firstOperand;
                state.A=result;
                state.logicUpdate(result,false,false);
                log(7,"ORI 8b•","OR immediate 8bit data with accumulator and store to acc.","ORI  "+ converter.int2str(firstOperand),0xF6,firstOperand);
                return true;
            }
        };
        // OUT uses the immediate byte to select the port that receives the current A. A itself is
        // left unchanged.
        instruction[0xD3]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                state.setPort(firstOperand,state.A);
                log(10,"OUT 8b•","Out accumulator value to 8bit port address.","OUT  "+ converter.int2str(firstOperand),0xD3,firstOperand);
                return true;
            }
        };
        // PCHL is logged before pc changes, so the row shows this instruction's address, not the
        // HL target.
        instruction[0xE9]=new Instruction() {
            @Override
            public boolean action()
            {
                log(6,"","Load program counter with HL contents.","PCHL ",0xE9);
                state.pc(state.getHL());
                return true;
            }
        };
        // POP B puts the first popped byte into C and the second into B, undoing PUSH B, which
        // pushes B and then C.
        instruction[0xC1]=new Instruction() {
            @Override
            public boolean action()
            {
                state.C=state.pop();
                state.B=state.pop();
                log(10, "POP rp•", "Pop 16bit data to register pair.", "POP  "+"BC", 0xC1);
                return true;
            }
        };
        instruction[0xD1]=new Instruction() {
            @Override
            public boolean action()
            {
                state.E=state.pop();
                state.D=state.pop();
                log(10, "POP rp•", "Pop 16bit data to register pair.", "POP  "+"DE", 0xD1);
                return true;
            }
        };
        instruction[0xE1]=new Instruction() {
            @Override
            public boolean action()
            {
                state.L=state.pop();
                state.H=state.pop();
                log(10, "POP rp•", "Pop 16bit data to register pair.", "POP  "+"HL", 0xE1);
                return true;
            }
        };
        // POP PSW sends the first popped byte to the flag register through state.F and the second
        // to A, mirroring PUSH PSW.
        instruction[0xF1]=new Instruction() {
            @Override
            public boolean action()
            {
                state.F(state.pop());
                state.A=state.pop();
                log(10, "POP rp•", "Pop 16bit data to register pair.", "POP  "+"PSW", 0xF1);
                return true;
            }
        };
        // PUSH B pushes the high register B before C, so C ends up on top of the stack.
        instruction[0xC5]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push(state.B);
                state.push(state.C);
                log(12, "PUSH rp•", "Push register pair content.", "PUSH "+"BC", 0xC5);
                return true;
            }
        };
        instruction[0xD5]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push(state.D);
                state.push(state.E);
                log(12, "PUSH rp•", "Push register pair content.", "PUSH "+"DE", 0xD5);
                return true;
            }
        };
        instruction[0xE5]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push(state.H);
                state.push(state.L);
                log(12, "PUSH rp•", "Push register pair content.", "PUSH "+"HL", 0xE5);
                return true;
            }
        };
        // PUSH PSW pushes A and then the flag byte packed by state.F().
        instruction[0xF5]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push(state.A);
                state.push(state.F());
                log(12, "PUSH rp•", "Push register pair content.", "PUSH "+"PSW", 0xF5);
                return true;
            }
        };
        // RAL is a 9-bit rotate through the carry.
        instruction[0x17]=new Instruction() {
            @Override
            public boolean action()
            {
                result=state.A;
                // Bit 7 shifts out of the byte and the old carry enters bit 0. With A=0x81 and
                // carry clear, (0x102|0)&0xFF gives 0x02, and the carry becomes 1 from the old bit
                // 7 kept in result.
                state.A=((result<<1)|(state.c?1:0))&0xFF;
                state.c=1==(result&0x80)>>7;
                log(4,"","Rotate Accumulator Left and also involving Cy flag in rotation.","RAL",0x17);
                return true;
            }
        };
        // RAR with A=0x01 and carry set gives 0x80, and the carry stays set from the old bit 0. No
        // mask is needed because shifting right keeps the value within eight bits.
        instruction[0x1F]=new Instruction() {
            @Override
            public boolean action()
            {
                result=state.A;
                state.A=(result>>1)|(((state.c?1:0)<<7));
                state.c=1==(result&0x01);
                log(4,"","Rotate Accumulator Right and also involving Cy flag in rotation.","RAR",0x1F);
                return true;
            }
        };
        // RLC wraps bit 7 into bit 0 and into the carry, so A=0x80 gives 0x01 with the carry set.
        instruction[0x07]=new Instruction() {
            @Override
            public boolean action()
            {
                result=state.A;
                state.A=((result<<1)|((result&0x80)>>7))&0xFF;
                state.c=1==(result&0x80)>>7;
                log(4,"","Rotate Accumulator Left and MS bit is copied to Cy flag.","RLC",0x07);
                return true;
            }
        };
        // RRC wraps bit 0 into bit 7 and into the carry, so A=0x01 gives 0x80 with the carry set.
        instruction[0x0F]=new Instruction() {
            @Override
            public boolean action()
            {
                result=state.A;
                state.A=(result>>1)|((result&1)<<7);
                state.c=1==(result&0x01);
                log(4,"","Rotate Accumulator Right and LS bit is copied to Cy flag.","RRC",0x0F);
                return true;
            }
        };
        // RET is logged before returnToCaller, so the row records this instruction's address
        // rather than the address returned to.
        instruction[0xC9]=new Instruction() {
            @Override
            public boolean action()
            {
                log(10,"","Return from subroutine.","RET",0xC9);
                state.returnToCaller();
                return true;
            }
        };
        // RC returns when the carry is set, at 12 T-states; otherwise it costs 6 and execution
        // falls through. The other conditional returns follow the same pattern with c, s, p or z.
        instruction[0xD8]=new Instruction() {
            @Override
            public boolean action()
            {
                if(state.c)
                {
                    log(12,"","Return from subroutine if Carry=true","RC",0xD8);
                    state.returnToCaller();
                }
                else log(6,"","Return from subroutine if Carry=true","RC",0xD8);
                return true;
            }
        };
        instruction[0xD0]=new Instruction() {
            @Override
            public boolean action()
            {
                if(!state.c)
                {
                    log(12, "", "Return from subroutine if Carry=false", "RNC", 0xD0);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if Carry=false","RNC",0xD0);
                return true;
            }
        };
        // RP returns when the sign flag is clear.
        instruction[0xF0]=new Instruction() {
            @Override
            public boolean action()
            {
                if(!state.s)
                {
                    log(12, "", "Return from subroutine if A>0", "RP", 0xF0);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if A>0","RP",0xF0);
                return true;
            }
        };
        // RM returns when the sign flag is set.
        instruction[0xF8]=new Instruction() {
            @Override
            public boolean action()
            {
                if(state.s)
                {
                    log(12, "", "Return from subroutine if A<0", "RM", 0xF8);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if A<0","RM",0xF8);
                return true;
            }
        };
        // RPE returns when the parity flag is set.
        instruction[0xE8]=new Instruction() {
            @Override
            public boolean action()
            {
                if(state.p)
                {
                    log(12, "", "Return from subroutine if Parity even.", "RPE", 0xE8);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if Parity even.","RPE",0xE8);
                return true;
            }
        };
        // RPO returns when the parity flag is clear.
        instruction[0xE0]=new Instruction() {
            @Override
            public boolean action()
            {
                if(!state.p)
                {
                    log(12, "", "Return from subroutine if Parity odd.", "RPO", 0xE0);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if Parity odd.","RPO",0xE0);
                return true;
            }
        };
        // RZ returns when the zero flag is set.
        instruction[0xC8]=new Instruction() {
            @Override
            public boolean action()
            {
                if(state.z)
                {
                    log(12, "", "Return from subroutine if A=0.", "RZ", 0xC8);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if A=0.","RZ",0xC8);
                return true;
            }
        };
        // RNZ returns when the zero flag is clear.
        instruction[0xC0]=new Instruction() {
            @Override
            public boolean action()
            {
                if(!state.z)
                {
                    log(12, "", "Return from subroutine if A!=0.", "RNZ", 0xC0);
                    state.returnToCaller();
                }
                else
                    log(6,"","Return from subroutine if A!=0.","RNZ",0xC0);
                return true;
            }
        };
        // RIM replaces A with the interrupt controller's state value.
        instruction[0x20]=new Instruction() {
            @Override
            public boolean action()
            {
                state.A=state.interrupt.getState();
                log(4,"","Retrieve Interrupt Mask to accumulator.","RIM",0x20);
                return true;
            }
        };
        // RST 0 pushes the return address, which is pc just past this one-byte opcode, and then
        // sets pc to the vector. The vectors step by 8, so RST n goes to n*8.
        instruction[0xC7]=new Instruction() {
            @Override
            public boolean action()
            {
                // The high byte is pushed first, so the low byte ends up on top, matching PUSH B.
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 00H","RST0",0xC7);
                state.pc(0);
                return true;
            }
        };
        instruction[0xCF]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 08H","RST1",0xCF);
                state.pc(8);
                return true;
            }
        };
        instruction[0xD7]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 10H","RST2",0xD7);
                state.pc(16);
                return true;
            }
        };
        instruction[0xDF]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 18H","RST3",0xDF);
                state.pc(24);
                return true;
            }
        };
        instruction[0xE7]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 20H","RST4",0xE7);
                state.pc(32);
                return true;
            }
        };
        instruction[0xEF]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 28H","RST5",0xEF);
                // The RST 5 target, 40, is 0x28, which is 5*8.
                state.pc(40);
                return true;
            }
        };
        instruction[0xF7]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 30H","RST6",0xF7);
                state.pc(48);
                return true;
            }
        };
        instruction[0xFF]=new Instruction() {
            @Override
            public boolean action()
            {
                state.push((state.pc&0xFF00)>>8);
                state.push(state.pc&0xFF);
                log(12,"","Soft interrupt. Jump to 38H","RST7",0xFF);
                state.pc(56);
                return true;
            }
        };
        // SBB r passes A and the register value to subtractWithBorrow. As with ADD, A is not
        // written here.
        for(int reg_idx=0;reg_idx<8;reg_idx++) {
            final int reg = reg_idx;
            instruction[reg_idx + 0x98] = new Instruction() {
                @Override
                public boolean action() {
                    state.subtractWithBorrow(state.A, state.R(reg), true);
                    log(reg == 6 ? 7 : 4, "SBB R•", "Subtract register R from accumulator with Borrow and store to acc.", "SBB  " + Data.REG[reg], 0x98 + reg);
                    return true;
                }
            };
        }
        // SBI is the immediate form of SBB.
        instruction[0xDE]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                state.subtractWithBorrow(state.A,firstOperand,true);
                log(7,"SBI 8b•","Subtract immediate 8bit data from accumulator with Borrow and store to acc.","SBI  "+ converter.int2str(firstOperand),0xDE,firstOperand);

                return true;
            }
        };
        // SHLD writes L to the direct address and H to the next one, so 0x2050 gets L and 0x2051
        // gets H, the same layout LHLD reads back.
        instruction[0x22]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=firstOperand|(secondOperand<<8);
                state.memory_write(result,state.L);
                state.memory_write(result+1,state.H);
                log(16,"SHLD 16b•","Store HLpair using Direct addressing in memory location of 16bit address.","SHLD "+ converter.int2str(secondOperand)+ converter.int2str(firstOperand),0x22,firstOperand,secondOperand);
                return true;
            }
        };
        // SIM hands A to the interrupt controller as its new state. A and the flags are unchanged.
        instruction[0x30]=new Instruction() {
            @Override
            public boolean action()
            {
                state.interrupt.setState(state.A);
                log(4,"","Set Interrupt Mask with accumulator.","SIM",0x30);
                return true;
            }
        };
        // SPHL combines the separate H and L fields into the stack pointer.
        instruction[0xF9]=new Instruction() {
            @Override
            public boolean action()
            {
                state.sp=(state.H<<8)|state.L;
                log(6,"","Content of HL is copied to Stack Pointer.","SPHL",0xF9);
                return true;
            }
        };
        // STA stores A at the direct address assembled low byte first.
        instruction[0x32]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.getNext();
                result=firstOperand|(secondOperand<<8);
                state.memory_write(result,state.A);
                log(13,"STA 16b•","Store accumulator data to 16bit location.","STA  "+ converter.int2str(secondOperand)+ converter.int2str(firstOperand),0x32,firstOperand,secondOperand);
                return true;
            }
        };
        // STAX B uses BC as the address. As with LDAX, only the BC and DE forms are installed.
        instruction[0x02]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getBC();
                state.memory_write(firstOperand,state.A);
                log(7,"STAX rp•","Store accumulator data to memory location addressed by register pair.","STAX "+"BC",0x02);
                return true;
            }
        };
        instruction[0x12]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getDE();
                state.memory_write(firstOperand,state.A);
                log(7,"STAX rp•","Store accumulator data to memory location addressed by register pair.","STAX "+"DE",0x12);
                return true;
            }
        };
        // STC sets the carry unconditionally, whereas CMC toggles it.
        instruction[0x37]=new Instruction() {
            @Override
            public boolean action()
            {
                state.c=true;
                log(4,"","Set Carry","STC",0x37);
                return true;
            }
        };
        // SUB r is the same as SBB without the borrow. Unlike CMP, it does not restore A
        // afterwards.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0x90]=new Instruction() {
                @Override
                public boolean action() {
                    state.subtract(state.A,state.R(reg),true);
                    log(reg==6?7:4, "SUB R•", "Subtract R from accumulator and store to acc.", "SUB  " + Data.REG[reg], 0x90+reg);
                    return true;
                }
            };
        }
        // SUI is the immediate form of SUB.
        instruction[0xD6]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                state.subtract(state.A,firstOperand,true);
                log(7,"SUI 8b•","Subtract immediate 8bit data from accumulator and store to acc.","SUI  "+ converter.int2str(firstOperand),0xD6,firstOperand);
                return true;
            }
        };
        // XCHG saves DE in firstOperand before overwriting it, so the two pairs swap: DE=0x1234
        // and HL=0xABCD end as DE=0xABCD and HL=0x1234.
        instruction[0xEB]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getDE();
                state.setDE(state.getHL());
                state.setHL(firstOperand);
                log(4,"","Register pair DE and HL are exchanged.","XCHG",0xEB);
                return true;
            }
        };
        // XRA r XORs the register into A, assigns the result directly, and then calls logicUpdate
        // to set the flags.
        for(int reg_idx=0;reg_idx<8;reg_idx++)
        {
            final int reg=reg_idx;
            instruction[reg_idx+0xA8]=new Instruction() {
                @Override
                public boolean action() {
                    firstOperand = state.A^state.R(reg);
                    state.A=firstOperand;
                    state.logicUpdate(firstOperand,false,false);
                    log(reg==6?7:4, "XRA R•", "XOR R with accumulator and store to acc.", "XRA  " + Data.REG[reg], 0xA8+reg);
                    return true;
                }
            };
        }
        // XRI is the immediate form of XRA: A=0xFF with 0x0F gives 0xF0.
        instruction[0xEE]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.getNext();
                secondOperand=state.A^firstOperand;
                state.A=secondOperand;
                state.logicUpdate(secondOperand,false,false);
                log(7,"XRI 8b•","XOR immediate 8bit data with accumulator and store to acc.","XRI  "+ converter.int2str(firstOperand),0xEE,firstOperand);
                return true;
            }
        };
        // XTHL pops the two stack bytes low then high, pushes HL high then low so the stack keeps
        // the same byte order, and puts the popped bytes into H and L. With 0x34 on top, 0x12
        // below and HL=0xABCD, HL becomes 0x1234 and the stack holds 0xCD above 0xAB.
        instruction[0xE3]=new Instruction() {
            @Override
            public boolean action()
            {
                firstOperand=state.pop();
                secondOperand=state.pop();
                state.push(state.H);
                state.push(state.L);
                state.H=secondOperand;
                state.L=firstOperand;
                log(16,"","eXchange Top of stack with HL.","XTHL",0xE3);

                return true;
            }
        };
        // HLT must stay after the MOV loop, because that loop also generates opcode 0x76. Moving
        // this block above it would turn HLT into a register move.
        instruction[0x76]=new Instruction() {
            @Override
            public boolean action()
            {
                log(5,"","Halt execution.","HLT",0x76);
                // This is the only action here that returns false. interpret passes the false on
                // to its caller and marks slot 6 of the row with an empty string.
                return false;
            }
        };
    }
}
