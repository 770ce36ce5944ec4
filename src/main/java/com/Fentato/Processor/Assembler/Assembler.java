/*
 * Assembles program text into a list of bytes. generateMachineCode strips comments and config
 * blocks, lexes the rest into tokens and walks them with a cursor. Each mnemonic token goes to a
 * handler from Engine.instruction_map, which reads its operands through getNextIns or inrCursor
 * and emits bytes with addMC. Handlers define names with putId and record, with reqId, the offset
 * where a name's two-byte address belongs; getMemory later fills those in through apply_id_req.
 * Subclasses receive each assembled line through onUpdate and each filled address through
 * onUpdateAddress.
 */
package com.Fentato.Processor.Assembler;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.Assembler.Engine.CommentRemover;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.Assembler.Engine.Lexer;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.Fentato.Processor.etc.IDBuilder;
import com.talrovik.mp_8085.functions.StatusManeger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public abstract class Assembler {
    public static Pattern pattern = Pattern.compile("(//.*)|(/\\*([^*]|[\r\n]|(\\*+([^*/]|[\r\n])))*\\*+/)|(/\\*([^*]|[\n]|(\\*+([^*/]|[\n])))*)");
    /**
     * cmd is the text that gets assembled; false_cmd is the text that names and line numbers are
     * built from, and load(cmd) makes the two the same.
     */
    private String cmd = "", false_cmd = "";
    /**
     * Its size is the offset of the next byte to be emitted, counted from the load address pcx.
     */
    private ArrayList<Byte> MACHINE_CODE = new ArrayList<>();
    private HashMap<String, Integer> ID_MAP = new HashMap<>();
    /**
     * The four ID_ lists are parallel: entry i of each describes the same name reference, so reqId
     * must grow them together.
     */
    private ArrayList<String> ID_REQ = new ArrayList<>();
    private ArrayList<Integer> ID_REQ_ADR = new ArrayList<>();
    private ArrayList<Integer> ID_LINE = new ArrayList<>();
    private ArrayList<Integer> ID_CURSOR = new ArrayList<>();
    private ArrayList<String> cmd_list = new ArrayList<>();
    public Preprocessor preprocessor = new Preprocessor();
    /**
     * Static, so every Assembler shares one cursor; generateMachineCode sets it to 0 before
     * walking the tokens.
     */
    private static int CURSOR_POSITION = 0;

    public int past_cursor = 0;
    public int past_code_position = 0;
    String namonics = "";
    String code = "";
    public ArrayList<Integer> org_trace = new ArrayList<>();
    public int position = 0;
    public int pcx;
    boolean cancel = false;

    public Assembler() {
    }

    public Assembler(String cmd) {
        this.cmd = cmd;
    }

    public void load(String cmd) {
        this.cmd = cmd;
        false_cmd = cmd;
    }
    public void load(String cmd,String cmd2) {
        this.cmd = cmd;
        false_cmd = cmd2;
    }

    /**
     * Moves the cursor first and then reads, so a handler sitting on its mnemonic gets the next
     * operand; past the last token it returns a single space instead of throwing.
     */
    public String getNextIns() {
        CURSOR_POSITION++;
        if (cmd_list.size() > CURSOR_POSITION) {
            return cmd_list.get(CURSOR_POSITION);
        } else
            return " ";
    }

    public int getPC() {
        return MACHINE_CODE.size();
    }

    public static int getCursor() {
        return CURSOR_POSITION;
    }

    public void inrCursor() {
        CURSOR_POSITION++;
    }


    /**
     * Name tables, bytes and the address trace are rebuilt on each call, so an earlier run leaves
     * nothing behind; pc is the load address added to byte offsets in reported addresses.
     */
    public void generateMachineCode(int pc) {
        pcx = pc;
        ErrorHandler.reset();
        ID_MAP = new HashMap<>();
        ID_REQ = new ArrayList<>();
        ID_REQ_ADR = new ArrayList<>();
        ID_LINE = new ArrayList<>();
        ID_CURSOR = new ArrayList<>();
        MACHINE_CODE = new ArrayList<>();
        org_trace = new ArrayList<>();
        org_trace.add(pcx);
        position=0;

        // Comments go first, so a config block inside a comment is never extracted; a config error
        // then stops assembly before any token is read.
        cmd = CommentRemover.remove(cmd);
        cmd = preprocessor.extractPreprocessor(cmd);
        if (preprocessor.error) return;
        // Line numbers come from the text without its config blocks, as the lexer sees it.
        IDBuilder.buildId(preprocessor.extractBlock(CommentRemover.removeFalse(false_cmd), "#", new ArrayList<String>()));
        cmd_list = Lexer.analyze(cmd);
        cancel = false;
        CURSOR_POSITION = 0;

        while (CURSOR_POSITION < cmd_list.size()) {

            if (cancel) return;
            try {
                past_cursor = CURSOR_POSITION;
                past_code_position = MACHINE_CODE.size();
                // The upper-cased token selects the handler; an unknown mnemonic looks up null,
                // and the resulting NullPointerException is reported by the catch below as an
                // invalid command.
                Engine.instruction_map.get(cmd_list.get(CURSOR_POSITION).toUpperCase()).generate(this);
                namonics = "";
                code = "";
                // Gathers every token the handler consumed, from the mnemonic up to where it left
                // the cursor.
                for(int i = past_cursor;i<= CURSOR_POSITION; i++){
                    namonics+=cmd_list.get(i)+" ";
                }
                for(int i = past_code_position; i<MACHINE_CODE.size(); i++){
                    // The mask turns the signed byte into 0..255, so byte -1 is passed on as 255.
                    code+=converter.int2str(MACHINE_CODE.get(i)&0xff)+" ";
                }
                // The instruction's address is pcx plus the bytes before it, e.g. pcx 0x2000 with
                // three earlier bytes gives 0x2003.
                onUpdate(4, "", converter.int2str(pcx+past_code_position,4),namonics,code);

            } catch (Exception e) {

                try {
                    // The inner try covers a handler that moved the cursor past the last token,
                    // where reading the token would throw again.
                    ErrorHandler.addError("Invalid Command: \"" + cmd_list.get(CURSOR_POSITION) + "\"");
                } catch (Exception e1) {
                }
            }
            // Steps past the last token the handler consumed, so the next pass starts on the
            // following mnemonic.
            CURSOR_POSITION++;
        }
        org_trace.add(getPC()-position);
    }

    public abstract void onUpdate(int mode, String ... msg_list);

    public byte[] getMachineCode() {
        byte[] mc = new byte[MACHINE_CODE.size()];
        int i = 0;
        for (byte b : MACHINE_CODE) {
            mc[i] = b;
            i++;
        }

        return mc;
    }

    /**
     * Unlike getMachineCode, this first fills in name references, reporting names that are missing
     * and calling onUpdateAddress for each one that resolves.
     */
    public byte[] getMemory() {
        apply_id_req();
        byte[] mc = new byte[MACHINE_CODE.size()];
        int i = 0;
        for (byte b : MACHINE_CODE) {
            mc[i] = b;
            i++;
        }

        return mc;
    }

    public void addMC(int code) {
        MACHINE_CODE.add((byte) (code));
    }

    public void putId(String name, int adr) {
        ID_MAP.put(name, adr);
    }

    /**
     * An unknown name unboxes null and throws NullPointerException.
     */
    public int getAdr(String name) {
        return ID_MAP.get(name);
    }

    /**
     * adr is the offset of the low address byte; the cursor is kept so a missing name can be
     * reported at this token.
     */
    public void reqId(String name, int adr) {
        ID_REQ.add(name);
        ID_REQ_ADR.add(adr);
        ID_LINE.add(StatusManeger.getIdAddress());
        ID_CURSOR.add(CURSOR_POSITION);
    }

    public void reset_id_map() {
        ID_MAP = new HashMap<>();
    }

    /**
     * Pending name references and false_cmd are left in place.
     */
    public void reset() {
        cmd = "";
        MACHINE_CODE = new ArrayList<>();
        CURSOR_POSITION = 0;
        ID_MAP = new HashMap<>();
    }

    /**
     * The low byte is written first, then the high byte, e.g. 0x2050 gives 0x50 then 0x20. An
     * unknown name leaves the bytes unchanged and is an assembly error at the line that uses it.
     */
    public void apply_id_req() {
        for (int i = 0; i < ID_REQ.size(); i++) {
            if (ID_MAP.containsKey(ID_REQ.get(i))) {
                int adr = ID_MAP.get(ID_REQ.get(i));
                int adr1 = adr & 0xFF;
                int adr2 = (adr & 0xFF00) >> 8;
                MACHINE_CODE.set(ID_REQ_ADR.get(i), ((byte) adr1));
                MACHINE_CODE.set(ID_REQ_ADR.get(i) + 1, ((byte) adr2));
                onUpdateAddress(ID_LINE.get(i), adr1, adr2);
            } else {
                // Moves the shared cursor back to the token that requested the name before the
                // error is added.
                CURSOR_POSITION = ID_CURSOR.get(i);
                ErrorHandler.addError("Id does'nt exist: " + "\"" + ID_REQ.get(i) + "\"");
            }
        }
    }

    public abstract void onUpdateAddress(int line, int low, int hi);


    public void cancel() {
        cancel = true;
    }
}
