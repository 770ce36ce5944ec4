/*
 * Pulls config blocks written as #{...} out of program text and turns the mem{...}, reg{...} and
 * flag{...} blocks inside them into commands that set up a Core before a run. extractPreprocessor
 * returns the remaining text and stores each statement as an int array: {mode, target, value} for
 * an assignment or {mode, 0} for a reset. process then applies the stored commands to core.state:
 * all memory commands, then registers, then flags. Any syntax problem sets error and is reported
 * through ErrorHandler.
 */
package com.Fentato.Processor.Assembler;

import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;

import java.util.ArrayList;
import java.util.Iterator;

public class Preprocessor {

    public boolean error = false;
    /**
     * Each entry has length 3 for an assignment or 2 for a reset; process tells them apart by
     * length.
     */
    ArrayList<int[]> commands = new ArrayList<>();

    public String extractPreprocessor(String cmd) {
        // Commands and error are cleared on every call, so process only replays the latest
        // extraction.
        error = false;
        this.commands = new ArrayList<>();
        ArrayList<String> commands = new ArrayList<>();
        ArrayList<String> mem = new ArrayList<>();
        ArrayList<String> reg = new ArrayList<>();
        ArrayList<String> fl = new ArrayList<>();

        cmd = extractBlock(cmd, "#", commands);
        // Only the bodies of these named sub-blocks are used; other text inside a # block is
        // dropped. Bodies were already passed through filter, so "mem {" still matches as "mem{".
        extractBlock(commands, "mem", mem);
        extractBlock(commands, "reg", reg);
        extractBlock(commands, "flag", fl);

        // Order here is fixed regardless of the source, e.g. a flag block written before a mem
        // block is still applied after it.
        extractStatement(mem, this.commands, MEM);
        extractStatement(reg, this.commands, REG);
        extractStatement(fl, this.commands, FLAG);


        return cmd;
    }

    void extractStatement(ArrayList<String> cmdlist, ArrayList<int[]> elem, int mode) {
        for (String cmd : cmdlist) {
            // Stops at the first block that fails, so later blocks of the same mode are not
            // parsed.
            if (!extractStatement(cmd, elem, mode)) break;
        }
    }

    /**
     * Empty pieces are dropped, so "a=1;;b=2" gives two statements. Values are hex, so "3f" gives
     * 63; any other value is invalid syntax.
     */
    boolean extractStatement(String cmd, ArrayList<int[]> elem, int mode) {
        String[] statements = cmd.split(";");
        ArrayList<String> st_args = splitFilter(statements);

        for (String stmt : st_args) {
            String[] cmd_args = stmt.split("=");
            ArrayList<String> cmd_args2 = splitFilter(cmd_args);
            // A statement needs exactly one '=', so "a=1=2" is invalid. The value pattern expects
            // lower case, which filter guarantees, and its seven-digit limit keeps the value
            // within int.
            if (cmd_args2.size() == 2 && cmd_args2.get(1).matches("[0-9a-f]{1,7}")) {
                int aux_arg = arg(cmd_args2.get(0), mode);
                // arg has already reported the error; statements added earlier from this block
                // stay in elem.
                if (aux_arg == -1) return false;
                // E.g. "2000=3f" in a mem block becomes {MEM, 8192, 63}.
                int[] command = {mode, aux_arg, Integer.parseInt(cmd_args2.get(1), 0x10)};
                elem.add(command);
            } else if (cmd_args2.size() == 1 && cmd_args2.get(0).equals("reset")) {
                int[] command = {mode, 0};
                elem.add(command);
            } else {
                error = true;
                ErrorHandler.addError("config: Invalid syntax");
                return false;
            }

        }
        return true;
    }

    public static final int MEM = 1;
    public static final int REG = 2;
    public static final int FLAG = 3;

    /**
     * Returns the target code stored in a command, or -1 after reporting an error.
     */
    public int arg(String cmd, int mode) {

        if (mode == MEM) {
            try {
                return Integer.parseInt(cmd, 0x10);
            } catch (Exception e) {
                error = true;
                ErrorHandler.addError("config: Invalid memory address");
                return -1;
            }
        } else if (mode == REG) {
            switch (cmd.toLowerCase()) {
                case "a":
                    return A;
                case "b":
                    return B;
                case "c":
                    return C;
                case "d":
                    return D;
                case "e":
                    return E;
                case "h":
                    return H;
                case "l":
                    return L;
                default:
                    error = true;
                    ErrorHandler.addError("config: Invalid register");
                    return -1;
            }
        } else if (mode == FLAG) {
            // Block text is already lowercased by filter, so no case conversion is needed here.
            switch (cmd) {
                case "a":
                    return a;
                case "c":
                    return c;
                case "p":
                    return p;
                case "s":
                    return s;
                case "z":
                    return z;
                default:
                    error = true;
                    ErrorHandler.addError("config: Invalid flag");
                    return -1;
            }
        }
        return -1;
    }

    void extractBlock(ArrayList<String> arr, String key, ArrayList<String> elem) {
        for (String cmd2 : arr) {
            extractBlock(cmd2, key, elem);
        }
    }


    /**
     * Cuts key{...} blocks out of cmd one at a time and collects each filtered body; it stops when
     * none is left or a block is unbalanced, returning the text as cut so far.
     */
    String extractBlock(String cmd, String key, ArrayList<String> elem) {
        while (true) {
            String[] v = extract(cmd, key);
            if (v == null) {
                return cmd;
            }
            cmd = v[0];
            elem.add(filter(v[1]));
        }

    }
    /**
     * Register codes go in a command's second slot and are read back by the switch in process.
     */
    public static final int A = 0x1;
    public static final int B = 0x2;
    public static final int C = 0x3;
    public static final int D = 0x4;
    public static final int E = 0x5;
    public static final int H = 0x6;
    public static final int L = 0x7;

    /**
     * Flag codes reuse the values 1 to 5 of the register codes; the mode in slot 0 keeps them
     * apart.
     */
    public static final int a = 0x1;
    public static final int c = 0x2;
    public static final int s = 0x3;
    public static final int z = 0x4;
    public static final int p = 0x5;

    // Returns {text without the "key{...}" block, block body}, or null if absent or unbalanced.
    String[] extract(String cmd, String key) {
        key += "{";
        int i = cmd.indexOf(key);
        if (i >= 0) {
            int leng = cmd.length();
            int end = 0;
            // j starts on the opening brace of key, so the count reaches 1 at once.
            int j = i + key.length() - 1;
            int bracket = 0;
            // Stops at the brace that closes the first one, e.g. in "#{mem{2000=3f}}" the inner
            // pair only brings the count back to 1, so the last '}' ends the block.
            for (; j < leng; j++) {
                if (cmd.charAt(j) == '{') {
                    bracket++;
                } else if (cmd.charAt(j) == '}') {
                    bracket--;
                }
                if (bracket == 0) {
                    end = j;
                    break;
                }
            }
            if (bracket == 0) {
                String cmd2 = cmd.substring(i, end + 1);

                // This strips "key{" and the closing brace, leaving only the body. The block's
                // newlines stay in the text, so later lines keep their numbers.
                return new String[]{cmd.replace(cmd2, cmd2.replaceAll("[^\n]", "")), cmd2.substring(key.length(), cmd2.length() - 1)};
            } else {
                // Assembler.generateMachineCode checks error and stops before lexing.
                error = true;
                ErrorHandler.addError("config: check brackets");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * E.g. "MEM { 2000 = 3F }" becomes "mem{2000=3f}".
     */
    public String filter(String cmd) {
        cmd = cmd.replace("\n", "");
        cmd = cmd.replace("\t", "");
        cmd = cmd.replace(" ", "");
        cmd = cmd.toLowerCase();
        return cmd;
    }

    /**
     * Drops only empty pieces, which split leaves for leading or doubled separators.
     */
    public ArrayList<String> splitFilter(String[] args) {
        ArrayList<String> args_list = new ArrayList<>();
        for (String arg : args) {

            if (arg.length() > 0) {
                args_list.add(arg);

            }
        }
        return args_list;
    }

    /**
     * Needs extractPreprocessor to have filled commands; a reset reinitialises the whole memory,
     * register set or flag set of core.state.
     */
    public void process(Core core) {
        for (int[] command : commands) {
            if (command.length == 2) {
                if (command[0] == MEM) {
                    core.state.initMemory();
                } else if (command[0] == REG) {
                    core.state.initReg();
                } else if (command[0] == FLAG) {
                    core.state.initFlag();
                }

            } else if (command.length == 3) {
                if (command[0] == MEM) {
                    core.state.memory_write(command[1], command[2]);
                } else if (command[0] == REG) {

                    switch (command[1]) {
                        case A:
                            // Only the low byte is kept, e.g. "a=1ff" sets 0xFF.
                            core.state.A = command[2] & 0xFF;
                            break;
                        case B:
                            core.state.B = command[2] & 0xFF;
                            break;
                        case C:
                            core.state.C = command[2] & 0xFF;
                            break;
                        case D:
                            core.state.D = command[2] & 0xFF;
                            break;
                        case E:
                            core.state.E = command[2] & 0xFF;
                            break;
                        case H:
                            core.state.H = command[2] & 0xFF;
                            break;
                        case L:
                            core.state.L = command[2] & 0xFF;
                            break;
                    }
                } else if (command[0] == FLAG) {
                    switch (command[1]) {
                        case a:
                            // Any nonzero value sets the flag, e.g. "z=0" clears it and "z=2" sets
                            // it.
                            core.state.a = command[2] > 0;
                            break;
                        case c:
                            core.state.c = command[2] > 0;
                            break;
                        case s:
                            core.state.s = command[2] > 0;
                            break;
                        case z:
                            core.state.z = command[2] > 0;
                            break;
                        case p:
                            core.state.p = command[2] > 0;
                            break;

                    }
                }
            }
        }
    }
}
