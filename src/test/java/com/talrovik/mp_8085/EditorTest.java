/*
 * Robolectric tests that drive IDEActivity through its options menu, dialogs, suggestion bar and
 * assistant panel, and then check that the mnemonic and operand tables of Recomander and
 * AssistantData agree with what the Assembler accepts. Every UI test begins with start(), which
 * builds the activity from an intent marking a new empty file. Each action is followed by idle(),
 * which pumps the main looper so the editor's background work can post its results. The dialog
 * helpers always act on ShadowDialog's latest dialog, so tests must call them in the order the
 * prompts appear. Saved files live under MainActivity.save_path, and the restore tests depend on
 * destroying one activity and then starting another that reads the persisted tabs back.
 */
package com.talrovik.mp_8085;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Fentato.Processor.Assembler.Assembler;
import com.Fentato.Processor.Assembler.Engine.Engine;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.LineText;
import com.talrovik.mp_8085.functions.assistant.AssistantData;
import com.talrovik.mp_8085.recomander.Recomander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor (issue 5): editing, files and tabs through IDEActivity, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    // ---------------------------------------------------------------- the three jobs

    @Test
    public void editingLineNumbersCommentsSuggestionsAndAssistant() {
        // start() has already run setup() and idle(), so the editor and its tabs exist before the
        // test touches them.
        IDEActivity activity = start().get();
        IDE ide = activity.ide;
        // Two lines give two gutter numbers, and the trailing "MOV " leaves the caret just after a
        // mnemonic for the suggestion checks below.
        ide.consol.setText("MVI A, 05H // load\nMOV ");
        idle();
        List<String> numbers = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText. The assertion expects
        // exactly the gutter numbers, so any other text drawn through drawText would also land in
        // the list and fail it.
        ide.consol.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                numbers.add(text);
            }
        });
        assertEquals(Arrays.asList("1", "2"), numbers);
        Editable text = ide.consol.getText();
        // Exactly one ForegroundColorSpan is expected, covering "// load" from the slashes to the
        // end of its line, so nothing else in the text may carry such a span.
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("// load", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(activity.getResources().getColor(R.color.ide_comment), spans[0].getForegroundColor());

        // The suggestion bar offers registers after MOV, and a tap types one.
        ide.assis_close.performClick();
        caret(ide, ide.consol.length());
        // State 1 is the one the cases table in suggestionStatesAndDataSplicing gives for "MOV ",
        // with operands still to type.
        assertEquals(1, ide.PRESENT_STAT);
        // With REPLACE false after "MOV ", the tapped register is appended together with a
        // trailing space.
        tap(bar(activity), "B");
        assertEquals("MVI A, 05H // load\nMOV B ", ide.consol.getText().toString());

        // The assistant builds "MVI C, 3EH" and inserts it as a new line; remove takes it away.
        ide.assis_open.performClick();
        // The picks and numpad keys build the line in the assistant before the editor text is
        // replaced, so the text set next does not affect what insert writes.
        pick(activity, R.id.cmd_list, "MVI");
        pick(activity, R.id.arg_1_list, "C");
        key(activity, "3");
        key(activity, "E");
        // With the caret at the end of "HLT", insert adds the built line below it, unlike a caret
        // at the start of a line, which puts the new line above.
        ide.consol.setText("HLT");
        ide.consol.setSelection(3);
        activity.findViewById(R.id.insert).performClick();
        assertEquals("HLT\nMVI C, 3EH", ide.consol.getText().toString());
        activity.findViewById(R.id.remove).performClick();
        assertEquals("HLT", ide.consol.getText().toString());
    }

    @Test
    public void filesNewOpenSaveAndSaveAs() throws Exception {
        IDEActivity activity = start().get();
        IDE ide = activity.ide;
        ide.consol.setText("MVI A, 05H\nHLT");
        // Save on a tab with no file yet opens the name prompt, and name() fills it in and presses
        // OK.
        menu(activity, R.id.save);
        name("prog");
        File file = new File(MainActivity.save_path, "prog.asm");
        assertEquals("MVI A, 05H\nHLT", read(file));
        // The tab title is the bare name without the ".asm" extension.
        assertEquals("prog", activity.tab_adapter.getPageTitle(0));

        ide.consol.setText("NOP");
        // Save As to an existing name shows the overwrite warning, and OK writes "NOP" over the
        // earlier content.
        menu(activity, R.id.save_file);
        name("prog");
        assertEquals("This filename already exist!", title());
        answer(R.id.ok);
        assertEquals("NOP", read(file));

        // Appending marks the editor as modified. Because the tab already has a file, New asks
        // "Modified!" rather than "Not Saved!".
        ide.consol.append("\nHLT");
        menu(activity, R.id.new_file);
        assertEquals("Modified!", title());
        // Cancel discards the change and still clears the editor, so prog.asm keeps "NOP" for the
        // open check below.
        answer(R.id.cancel);
        assertEquals("", ide.consol.getText().toString());

        menu(activity, R.id.open_file);
        Dialog open = ShadowDialog.getLatestDialog();
        // The empty view is GONE because prog.asm exists, and the list shows it by its bare name.
        assertEquals(View.GONE, open.findViewById(R.id.empty).getVisibility());
        tap(open.findViewById(R.id.open_list), "prog");
        assertEquals("NOP", ide.consol.getText().toString());
        // Picking a file loads its text and closes the open dialog.
        assertFalse(open.isShowing());
    }

    @Test
    public void tabsNewCloseExitAndRestore() {
        ActivityController<IDEActivity> controller = start();
        IDEActivity activity = controller.get();
        activity.ide.consol.setText("first");
        menu(activity, R.id.new_tab);
        // The pager starts with three pages, the editor plus the Kit and Display tabs named in
        // tabRulesAndRestoredFileName. A new editor tab makes four and is inserted and selected at
        // index 1.
        assertEquals(4, activity.tab_adapter.getCount());
        assertEquals(1, activity.current_tab_position);
        IDE second = (IDE) activity.tab_adapter.get(1);
        second.consol.setText("second");
        // Closing a modified tab with no file asks "Not Saved". Cancel closes it without saving,
        // and the selection falls back to index 0.
        menu(activity, R.id.close_tab);
        assertEquals("Not Saved", title());
        answer(R.id.cancel);
        assertEquals(3, activity.tab_adapter.getCount());
        assertEquals(0, activity.current_tab_position);
        // With one editor tab left, close is refused with a toast.
        menu(activity, R.id.close_tab);
        assertEquals("This is last Tab.", ShadowToast.getTextOfLatestToast());

        // Exit with an unsaved editor asks first. Cancel skips saving and finishes the activity.
        menu(activity, R.id.exit);
        assertEquals("Not Saved!", title());
        answer(R.id.cancel);
        assertTrue(activity.isFinishing());
        // Driving the lifecycle to destroy lets the tabs be persisted, so the next start() can
        // restore them.
        controller.pause().stop().destroy();

        IDEActivity again = start().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < again.tab_adapter.getCount(); i++)
            if (again.tab_adapter.get(i) instanceof IDE)
                texts.add(((IDE) again.tab_adapter.get(i)).consol.getText().toString());
        // The closed "second" tab does not come back. The restored "first" follows an empty
        // editor, and tabs that are not IDE instances are skipped.
        assertEquals(Arrays.asList("", "first"), texts);
    }

    // ---------------------------------------------------------------- rules

    /**
     * Every mnemonic and operand the two tables offer is one the assembler takes, with the 8085's
     * instruction length, and together they cover the assembler's instructions.
     */
    @Test
    public void tablesMatchWhatTheAssemblerAccepts() {
        // The union must equal the assembler's key set exactly, so COMMAND[0] may offer no
        // mnemonic the engine lacks and may omit only "*", "ORG" and "RST".
        Set<String> mnemonics = new HashSet<>(Arrays.asList(Recomander.COMMAND[0]));
        mnemonics.addAll(Arrays.asList("*", "ORG", "RST"));
        assertEquals(Engine.instruction_map.keySet(), mnemonics);
        // LENGTH[s] must match the size of each of the five COMMAND tables.
        for (int s = 0; s < 5; s++) assertEquals(Recomander.COMMAND[s].length, Recomander.LENGTH[s]);

        // Suggestion bar: each mnemonic with operands of the states INPUT_TYPE gives it.
        String[] sample = {null, "C", "BC", "0" + Recomander.COMMAND[3][5], "20" + Recomander.COMMAND[4][1]};
        // The sample operands are indexed by operand state, and bytes[] gives the bytes each state
        // adds: 1 for byte data (state 3), 2 for a word (state 4), none for registers. Entry 0 of
        // a state array is skipped.
        int[] bytes = {0, 0, 0, 1, 2};
        for (String cmd : Recomander.COMMAND[0]) {
            // As a worked case, a form whose states are {s, 1, 3} builds "CMD C, " plus the byte
            // sample, expecting 1 + 0 + 1 = 2 bytes.
            int[] states = Recomander.INPUT_TYPE[Recomander.CMD_FORM.get(cmd)];
            assertEquals(states.length - 1, Recomander.getArgCount(cmd));
            String line = cmd;
            int length = 1;
            for (int i = 1; i < states.length; i++) {
                line += (i == 1 ? " " : ", ") + sample[states[i]];
                length += bytes[states[i]];
            }
            // The line itself is the assertion message. An assembler error returns -1, which can
            // never equal a positive expected length.
            assertEquals(line, length, assemble(line));
        }
        // Each register must assemble as both operands of MOV, one byte each.
        for (String r : Recomander.COMMAND[1]) assertEquals(1, assemble("MOV " + r + ", " + r));
        // SP is checked through INX and every other pair through PUSH.
        for (String rp : Recomander.COMMAND[2])
            assertEquals(1, assemble((rp.equals("SP") ? "INX " : "PUSH ") + rp));

        // Assistant: each command with every entry of its operand list, as insert writes it.
        Set<String> commands = new HashSet<>(Arrays.asList(AssistantData.cmd));
        assertEquals(AssistantData.cmd.length, AssistantData.arg_type.length);
        assertTrue(commands.contains("RST"));
        for (int i = 0; i < AssistantData.cmd.length; i++) {
            String cmd = AssistantData.cmd[i];
            assertTrue(cmd, mnemonics.contains(cmd));
            // Each arg_type code fixes how operands are written. Codes 1 and 2 take a register (2
            // adds ", B"), 3, 11 and 12 take one of three pair lists, 4 takes a register plus a
            // byte, 5 a byte, 6 an address, 8 a pair plus a word, 9 nothing, and 10 a restart
            // number. Any other code, 7 included, fails through default.
            switch (AssistantData.arg_type[i]) {
                case 1: for (String r : AssistantData.OP_R) assertEquals(1, assemble(cmd + " " + r)); break;
                case 2: for (String r : AssistantData.OP_R) assertEquals(1, assemble(cmd + " " + r + ", B")); break;
                case 3: for (String rp : AssistantData.OP_RP) assertEquals(1, assemble(cmd + " " + rp)); break;
                case 4: for (String r : AssistantData.OP_R) assertEquals(2, assemble(cmd + " " + r + ", 3EH")); break;
                case 5: assertEquals(2, assemble(cmd + " 3EH")); break;
                case 6: assertEquals(3, assemble(cmd + " 2050H")); break;
                case 8: for (String rp : AssistantData.OP_RP) assertEquals(3, assemble(cmd + " " + rp + ", 2050H")); break;
                case 9: assertEquals(cmd, 1, assemble(cmd)); break;
                case 10: for (String n : AssistantData.OP_RST) assertEquals(1, assemble(cmd + " " + n)); break;
                case 11: for (String rp : AssistantData.OP_RP2) assertEquals(1, assemble(cmd + " " + rp)); break;
                case 12: for (String rp : AssistantData.OP_RP3) assertEquals(1, assemble(cmd + " " + rp)); break;
                default: throw new AssertionError(cmd);
            }
        }
        // Register pairs a command does not take are refused, so the short lists must stay apart.
        assertEquals(-1, assemble("PUSH SP"));
        assertEquals(-1, assemble("LDAX HL"));
        assertEquals(-1, assemble("INX PSW"));
    }

    /**
     * The state of the bar follows the token at the caret, and a data choice is spliced after the
     * typed digits.
     */
    @Test
    public void suggestionStatesAndDataSplicing() {
        IDEActivity activity = start().get();
        IDE ide = activity.ide;
        // The cases expect state 0 inside a comment, after a command with no operands and after
        // all operands. State 3 marks byte data and 4 marks word data. REPLACE is true only when
        // the caret ends a partly typed token such as "MO", "MOV A" or "0".
        ide.assis_close.performClick();
        String[][] cases = {
                // text, state, replace
                {"", "0", "false"}, {"MO", "0", "true"}, {"MOV ", "1", "false"}, {"MOV A", "1", "true"},
                {"MOV A, ", "1", "false"}, {"MOV A, B ", "0", "false"}, {"LXI ", "2", "false"},
                {"LXI H, ", "4", "false"}, {"MVI A, 0", "3", "true"}, {"JMP ", "4", "false"},
                {"NOP ", "0", "false"}, {"// MOV ", "0", "false"}, {"PUSH ", "2", "false"}};
        for (String[] c : cases) {
            ide.consol.setText(c[0]);
            caret(ide, c[0].length());
            assertEquals(c[0], Integer.parseInt(c[1]), ide.PRESENT_STAT);
            assertEquals(c[0], Boolean.parseBoolean(c[2]), ide.REPLACE);
        }
        // A typed prefix scrolls the mnemonics to the first that starts with it.
        ide.consol.setText("MV");
        caret(ide, 2);
        RecyclerView bar = bar(activity);
        // After "MV" the list is expected to be scrolled past position 30, and tapping "MVI"
        // replaces the typed "MV" with "MVI ".
        assertTrue(((LinearLayoutManager) bar.getLayoutManager()).findFirstVisibleItemPosition() > 30);
        tap(bar, "MVI");
        assertEquals("MVI ", ide.consol.getText().toString());

        // A data choice keeps trailing typed digits up to one less than the field width and then
        // appends the choice. "05" plus "3H" keeps "5" and gives "53H". "2050" plus "1H" keeps
        // "050" and gives "0501H". With nothing typed, "7H" goes in as is.
        String[][] splices = {
                {"MVI A, 0", "5H", "MVI A, 05H"}, {"MVI A, 05", "3H", "MVI A, 53H"}, {"MVI A, ", "7H", "MVI A, 7H"},
                {"LXI H, 205", "0H", "LXI H, 2050H"}, {"LXI H, 2050", "1H", "LXI H, 0501H"}};
        for (String[] s : splices) {
            ide.consol.setText(s[0]);
            caret(ide, s[0].length());
            tap(bar(activity), s[1]);
            assertEquals(s[2], ide.consol.getText().toString());
        }
    }

    /**
     * Each operand kind of the assistant shows its fields and lists and writes a line the
     * assembler takes; the numpad edits only data fields; insert and remove work at the edges.
     */
    @Test
    public void assistantOperandKindsInsertAndRemove() {
        IDEActivity activity = start().get();
        IDE ide = activity.ide;
        TextView op1 = activity.findViewById(R.id.op1), op2 = activity.findViewById(R.id.op2);
        View numpad = activity.findViewById(R.id.numpad), list1 = activity.findViewById(R.id.arg_1_list),
                list2 = activity.findViewById(R.id.arg_2_list), insert = activity.findViewById(R.id.insert);
        ide.consol.setText("");

        // MOV shows both register lists and hides the numpad. The "5" key pressed below leaves the
        // line as "MOV M, A", so keys change data fields only.
        pick(activity, R.id.cmd_list, "MOV");
        assertEquals(View.VISIBLE, list2.getVisibility());
        assertEquals(View.INVISIBLE, numpad.getVisibility());
        pick(activity, R.id.arg_1_list, "M");
        pick(activity, R.id.arg_2_list, "A");
        key(activity, "5");
        insert.performClick();
        assertEquals("MOV M, A", ide.consol.getText().toString());

        pick(activity, R.id.cmd_list, "LXI");
        pick(activity, R.id.arg_1_list, "SP");
        // The word field keeps its last four hex digits, so the keys 2, 0, F, F, 0 shift in and
        // leave "0FF0", shown as "0FF0H".
        for (String k : new String[]{"2", "0", "F", "F", "0"}) key(activity, k);
        assertEquals("0FF0H", op2.getText().toString());
        insert.performClick();

        pick(activity, R.id.cmd_list, "PUSH");
        // PUSH has one operand, so the second field is hidden.
        assertEquals(View.INVISIBLE, op2.getVisibility());
        pick(activity, R.id.arg_1_list, "PSW");
        insert.performClick();

        pick(activity, R.id.cmd_list, "RST");
        // RST starts with "1" in its operand field before a number is picked.
        assertEquals("1", op1.getText().toString());
        pick(activity, R.id.arg_1_list, "5");
        insert.performClick();

        pick(activity, R.id.cmd_list, "JMP");
        // JMP has no register list, so only the numpad fills its address.
        assertEquals(View.INVISIBLE, list1.getVisibility());
        for (String k : new String[]{"2", "0", "5", "0"}) key(activity, k);
        insert.performClick();

        pick(activity, R.id.cmd_list, "HLT");
        assertEquals(View.INVISIBLE, op1.getVisibility());
        insert.performClick();
        String program = "MOV M, A\nLXI SP, 0FF0H\nPUSH PSW\nRST 5\nJMP 2050H\nHLT";
        assertEquals(program, ide.consol.getText().toString());
        // The byte counts MOV 1, LXI 3, PUSH 1, RST 1, JMP 3 and HLT 1 sum to 10 for the whole
        // program.
        assertEquals(1 + 3 + 1 + 1 + 3 + 1, assemble(program));

        // A caret at the start of a line puts the new line above it.
        ide.consol.setSelection(program.indexOf("HLT"));
        insert.performClick();
        assertTrue(ide.consol.getText().toString().endsWith("JMP 2050H\nHLT\nHLT"));
        // Remove on the first line keeps the following lines.
        ide.consol.setSelection(2);
        activity.findViewById(R.id.remove).performClick();
        assertTrue(ide.consol.getText().toString().startsWith("\nLXI SP, 0FF0H"));
    }

    /**
     * Save refuses an empty name and keeps a file on "No" to overwriting; open says "empty"
     * without saved files; new on a modified file saves or updates it first, then clears the
     * editor, which stays open.
     */
    @Test
    public void fileErrorPathsAndWarnings() throws Exception {
        IDEActivity activity = start().get();
        IDE ide = activity.ide;
        menu(activity, R.id.open_file);
        Dialog open = ShadowDialog.getLatestDialog();
        // The test expects the empty view, so it needs save_path to hold no saved files at this
        // point.
        assertEquals(View.VISIBLE, open.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.open_list).getVisibility());
        open.dismiss();

        ide.consol.setText("NOP");
        // A new, unnamed file asks "Not Saved!". OK leads to the name prompt.
        menu(activity, R.id.new_file);
        assertEquals("Not Saved!", title());
        answer(R.id.ok);
        name("");
        // An empty name only raises a toast, and the prompt stays as the latest dialog for the
        // next name() call.
        assertEquals("Please enter an filename!", ShadowToast.getTextOfLatestToast());
        name("one");
        assertEquals("NOP", read(new File(MainActivity.save_path, "one.asm")));
        assertFalse(activity.isFinishing());

        ide.consol.setText("HLT");
        // Save As to the existing "one" warns, and Cancel leaves the old content.
        menu(activity, R.id.save_file);
        name("one");
        answer(R.id.cancel);
        assertEquals("NOP", read(new File(MainActivity.save_path, "one.asm")));
        // Save asks for a name again, which shows that New left the tab without a file.
        menu(activity, R.id.save);
        name("two");
        ide.consol.append("\nNOP");
        menu(activity, R.id.new_file);
        assertEquals("Modified!", title());
        // OK saves into two.asm, closes the dialogs and then clears the editor.
        answer(R.id.ok);
        assertEquals("HLT\nNOP", read(new File(MainActivity.save_path, "two.asm")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ide.consol.getText().toString());
    }

    /**
     * Kit and Display cannot be closed and have no file items; a restored saved tab keeps its file,
     * so saving it again updates that file.
     */
    @Test
    public void tabRulesAndRestoredFileName() throws Exception {
        ActivityController<IDEActivity> controller = start();
        IDEActivity activity = controller.get();
        activity.ide.consol.setText("NOP");
        menu(activity, R.id.save);
        name("kept");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        int[] order = {R.id.new_file, R.id.open_file, R.id.save, R.id.save_file, R.id.new_tab, R.id.close_tab, R.id.exit};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], options.getItem(i).getItemId());
            // Only Save, Save As and Close Tab, at indices 2, 3 and 5, are disabled on this page.
            assertEquals(i != 2 && i != 3 && i != 5, options.getItem(i).isEnabled());
        }
        menu(activity, R.id.close_tab);
        assertEquals("This tab can not be closed.", ShadowToast.getTextOfLatestToast());
        // A new tab from this page still goes to index 1 as an editor.
        menu(activity, R.id.new_tab);
        assertEquals(4, activity.tab_adapter.getCount());
        assertTrue(activity.tab_adapter.get(1) instanceof IDE);
        controller.pause().stop().destroy();

        IDEActivity again = start().get();
        IDE kept = null;
        for (int i = 0; i < again.tab_adapter.getCount(); i++)
            if ("kept".equals(again.tab_adapter.getPageTitle(i))) kept = (IDE) again.tab_adapter.get(i);
        again.findViewById(R.id.pager);
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(again.tab_adapter.tabs.indexOf(kept), false);
        idle();
        kept.consol.setText("HLT");
        menu(again, R.id.save);
        assertEquals("HLT", read(new File(MainActivity.save_path, "kept.asm")));
    }

    /** "Yes" to overwriting closes the warning, and New goes on to clear the editor (issue 11). */
    @Test
    public void overwriteYesClosesTheWarningAndTheActionGoesOn() throws Exception {
        IDEActivity activity = start().get();
        File file = new File(MainActivity.save_path, "over.asm");
        // The file exists before the save, so naming it "over" hits the overwrite warning.
        Files.write(file.toPath(), "NOP".getBytes());
        activity.ide.consol.setText("HLT");
        menu(activity, R.id.new_file);
        answer(R.id.ok);
        name("over");
        assertEquals("This filename already exist!", title());
        answer(R.id.ok);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("HLT", read(file));
        assertEquals("", activity.ide.consol.getText().toString());
    }

    /** Exit asks about the editor tab on screen, not the one whose view was built last (issue 11). */
    @Test
    public void exitAsksAboutTheTabOnScreen() {
        IDEActivity activity = start().get();
        // The new tab at index 1 is the editor built last. Returning to page 0 puts activity.ide
        // on screen.
        menu(activity, R.id.new_tab);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0, false);
        idle();
        activity.ide.consol.setText("first");
        menu(activity, R.id.exit);
        assertFalse(activity.isFinishing());
        assertEquals("Not Saved!", title());
    }

    /** Every editor view follows font_size: a new tab, and a tab built again after paging (issue 11). */
    @Test
    public void everyEditorViewFollowsTheFontSize() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference stores the size as a string of sp units, written before start() so the
        // first views read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("font_size", "24").commit();
        IDEActivity activity = start().get();
        // applyDimension converts 24 sp with the display metrics, the same pixel size getTextSize
        // reports, compared within 0.01.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, app.getResources().getDisplayMetrics());
        menu(activity, R.id.new_tab);
        assertEquals(px, activity.ide.consol.getTextSize(), 0.01);
        assertEquals(px, ((IDE) activity.tab_adapter.get(1)).consol.getTextSize(), 0.01);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Paging to the last page and back makes the pager build page 0's view again, which must
        // still use the preference.
        pager.setCurrentItem(3, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(px, activity.ide.consol.getTextSize(), 0.01);
    }

    // ---------------------------------------------------------------- helpers

    static ActivityController<IDEActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The background tasks spin on Log.d while they wait for the main looper.
        ShadowLog.setCaptureLogsEnabled(false);
        // Storage permission is granted so saving and opening files can proceed under the shadowed
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.initPath(app);
        Intent intent = new Intent(app, IDEActivity.class);
        // The extras mark a new, empty, unnamed editor, the state the tests expect on start.
        intent.putExtra(app.getString(R.string.is_empty), true);
        intent.putExtra(app.getString(R.string.read_flag), true);
        intent.putExtra(app.getString(R.string.title), "New File");
        intent.putExtra("new", true);
        // setup() runs create, start, resume and makes the activity visible before the first idle.
        ActivityController<IDEActivity> controller = Robolectric.buildActivity(IDEActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper while the editor's AsyncTasks finish in the background. */
    static void idle() {
        // Twenty rounds advance the looper clock by 400 ms in all and sleep 100 ms of real time,
        // letting background threads finish and post to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void menu(IDEActivity activity, int id) {
        // Dialogs a menu item opens become the latest dialog only after the idle.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static String title() {
        // This fails if no dialog has been shown or it has no title view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    static void answer(int button) {
        // The idle lets any follow-up dialog or background save run before the next check.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Types a name into the latest save prompt and presses SAVE. */
    static void name(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText(name);
        answer(R.id.ok);
    }

    static String read(File file) throws Exception {
        // The bytes are decoded with the platform default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Puts the caret at an offset and taps the editor, which runs a suggestion pass. */
    static void caret(IDE ide, int offset) {
        // Setting the selection alone does not trigger a pass, so the click is needed. An idle
        // follows each step.
        ide.consol.setSelection(offset);
        idle();
        ide.consol.performClick();
        idle();
    }

    /** The suggestion bar, laid out as when the soft keyboard shows it. */
    static RecyclerView bar(IDEActivity activity) {
        RecyclerView bar = activity.findViewById(R.id.recom);
        // Without an exact measure and layout the RecyclerView has no child views for tap() to
        // find. The 48 is in pixels.
        bar.measure(View.MeasureSpec.makeMeasureSpec(LineText.SCREEN_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, LineText.SCREEN_WIDTH, 48);
        return bar;
    }

    /** Taps the shown entry of a list that reads text. */
    static void tap(ViewGroup list, String text) {
        // Only children already laid out are searched, and each must be a TextView or the cast
        // fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child).getText().toString().equals(text)) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Scrolls one of the assistant's lists to an entry and taps it. */
    static void pick(IDEActivity activity, int id, String text) {
        RecyclerView list = activity.findViewById(id);
        // Positions are scrolled one by one, because a holder is null until its row is laid out.
        // The first row whose text matches is clicked.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && ((TextView) holder.itemView).getText().toString().equals(text)) {
                holder.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    static void key(IDEActivity activity, String text) {
        ViewGroup numpad = activity.findViewById(R.id.numpad);
        // Keys are searched row by row. Unlike tap(), there is no idle after the click.
        for (int r = 0; r < numpad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) numpad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++)
                if (((TextView) row.getChildAt(k)).getText().toString().equals(text)) {
                    row.getChildAt(k).performClick();
                    return;
                }
        }
        throw new AssertionError("no key " + text);
    }

    /** Assembles one program; gives its byte count, or -1 when the assembler reports an error. */
    static int assemble(String program) {
        final boolean[] error = {false};
        // Only reports of type 3 set the flag, and the handler is static, so each call replaces
        // the previous one.
        ErrorHandler.setHandler((type, msg) -> error[0] |= type == 3);
        // The callbacks are left empty, so progress and address updates are dropped.
        Assembler assembler = new Assembler() {
            @Override
            public void onUpdate(int mode, String... msg_list) {
            }

            @Override
            public void onUpdateAddress(int line, int low, int hi) {
            }
        };
        assembler.load(program);
        // 0x2000 is only the load origin, and the byte count does not depend on it.
        assembler.generateMachineCode(0x2000);
        return error[0] ? -1 : assembler.getMachineCode().length;
    }
}
