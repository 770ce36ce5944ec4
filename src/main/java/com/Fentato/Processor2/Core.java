/*
 * Ties an Assembler, a shared State and an Interpreter to subclass callbacks. The constructor
 * points the static ErrorHandler at onUpdate and relays assembler updates, then builds State and
 * the Interpreter on it. load assembles and preprocesses the program, then copies its bytes into
 * State, and executeStep services a pending interrupt before running one instruction. Subclasses
 * supply memory, port, serial, state and interrupt hooks.
 */
package com.Fentato.Processor2;

import android.util.Log;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.Fentato.Processor.ErrorHandler.Handler;
import com.Fentato.Processor.Processor.Engine.Instructions.Interpreter;

import java.util.ArrayList;

public abstract class Core {
    /**
     * Level codes for onUpdate; ErrorHandler sends WARNING and ERROR. Some values repeat, e.g. LOG
     * and ADDRESS are both 1.
     */
    public static final int DATA=0;
    public static final int LOG=1;
    public static final int ADDRESS=1;
    public static final int WARNING=2;
    public static final int ERROR=3;
    public static final int ASSEMBLE=4;
    public static final int EXECUTION=5;
    public static final int RESULT=6;
    public static final int T=0;
    public static final int MNEMONICS=2;
    public static final int HEAD=4;
    public static final int CODE=3;
    public static final int DESCRIPTION=5;
    public static final int T_STATE=6;
    public static final int TIME=1;



    public Interpreter interpreter;
    public Assembler assembler;
    private boolean result_code=false;

    /**
     * Static, so constructing another Core replaces the State seen by all instances.
     */
    public static State state;


    public Core(){
        ErrorHandler.setHandler(new Handler() {
            @Override
            public void handle(int code,String msg) {
                // Util.time() goes along as an extra message string after the text.
                onUpdate(code,msg, Util.time());
            }
        });
        assembler=new Assembler() {
            @Override
            public void onUpdate(int action, String... msg) {
                Core.this.onUpdate(action,msg);

            }

            @Override
            public void onUpdateAddress(int action, int code, int addr) {
                Core.this.onUpdateAddress(action,code,addr);
            }
        };
        state=new State(this);
        interpreter=new Interpreter(this,state);

    }

    /**
     * The ErrorHandler sink is static and the last Core constructed owns it; this points it back
     * at this instance.
     */
    public void initError(){
        ErrorHandler.setHandler(new Handler() {
            @Override
            public void handle(int code,String msg) {
                onUpdate(code,msg, Util.time());
            }
        });
    }

    /**
     * On a preprocessor error it returns before the state update and before memory is written.
     */
    public void load(String program,String id,int starting_address){

        assembler.load(program,id);
        assembler.generateMachineCode(starting_address);
        if(assembler.preprocessor.error){
            return;
        }
        assembler.preprocessor.process(this);
        updateState();
        loadMemory(assembler.getMemory(),assembler.org_trace);
    }

    /**
     * org_trace holds (start, length) pairs while memory is packed end to end. Example: [0x2000,
     * 3, 0x3000, 2] writes memory[0..2] to 0x2000-0x2002 and memory[3..4] to 0x3000-0x3001. A
     * trailing unpaired entry is ignored.
     */
    public void loadMemory(byte[] memory,ArrayList<Integer> org_trace){
        int cursor=0;
        int l=org_trace.size()/2;
        for(int i=0;i<l;i++){
            int _i=i*2;
            int start=org_trace.get(_i);
            int end=org_trace.get(_i+1)+start;
            while(start<end){
                state.memory_write(start,memory[cursor]);
                cursor++;
                start++;
            }
        }
    }

    /**
     * Once any error is recorded it returns false at once and skips updateState. Any exception
     * becomes an error, and the state is still pushed afterwards.
     */
    public boolean executeStep() {
        Log.d("IDEAct",state.interrupt.isPending()+"Interrupt"+state.interrupt.RST7_5+" "+state.interrupt.RST6_5+" "+state.interrupt.RST5_5);
        result_code=false;
        try {
            if (ErrorHandler.isError()) {
                return false;
            }
            if (state.interrupt.isPending()) {
                Log.d("IDEAct", "######################################################################");
                state.interrupt.handle();
            }
            result_code= interpreter.interpret();
        }catch(Exception e){
            ErrorHandler.addError("Unknown error occurred!");
            result_code=false;
        }
        updateState();
        return result_code;
    }
    public void updateState(){
        onStateChange(state);
    }

    public void interrupt(int id,boolean state){
            // The parameter hides the field, hence this.state.
            this.state.interrupt.onInterrupt(id,state);
    }

    /**
     * Hooks below are called back by the assembler, the error sink and Interrupt, e.g. onInterrupt
     * and onSerialSend.
     */
    public abstract void onUpdateMemory(int addr, int val);

    public abstract void onUpdateAddress(int action,int code,int addr);

    public abstract void onUpdate(int code,String... msg);

    public abstract int onPortReceive(int port);

    public abstract void onPortSend(int port, int data);

    public abstract boolean onSerialReceive();

    public abstract void onSerialSend(boolean b);

    public abstract void onStateChange(State state);

    public abstract void onInterrupt(int id);


}
