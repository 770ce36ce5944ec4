/*
 * Drives IDEActivity as a user would: the program is typed into the editor, the load or run button
 * is pressed, and its popup gets an address and the log checkbox before a button closes it. The
 * status drawer's buttons then step, pause, slow down, cancel or go back. Assembly and runs go
 * through a background task that waits on the main looper, so waitFor keeps idling it until an
 * expected line shows in the shared LogAdapter.log_data. from marks where the current press's
 * lines begin, so find and steps skip earlier ones.
 */
package com.talrovik.mp_8085;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.LineText;
import com.talrovik.mp_8085.functions.StatusManeger;
import com.talrovik.mp_8085.functions.log_view.LogAdapter;
import com.talrovik.mp_8085.functions.log_view.LogData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3's three jobs through IDEActivity: the editor's load and run buttons, their Popup, the
 * status drawer's buttons and log.
 */
@RunWith(RobolectricTestRunner.class)
public class AssembleRunStepTest {
    private IDEActivity activity;
    /** Log lines before this index belong to earlier presses. */
    private int from;

    @Before
    public void setUp() {
        // The background task spins on Log.d while it waits for the main looper.
        ShadowLog.setCaptureLogsEnabled(false);
        // Called before the activity is built, with the application as its argument.
        MainActivity.initPath(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDEActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.title), "test");
        activity = Robolectric.buildActivity(IDEActivity.class, intent).setup().get();
        idle();
    }

    /** Runs the main looper's tasks and a frame, so the log list binds its rows. */
    private void idle() {
        // Runs what the main looper has due within 20 ms of its clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until a log line holds text (the background task waits on it). */
    private void waitFor(String text) throws InterruptedException {
        // Thirty seconds of real time; each pass runs the looper's due tasks, then sleeps 2 ms so
        // the background thread can move on.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (find(text) != null) return;
            Thread.sleep(2);
        }
        throw new AssertionError("never logged: " + text);
    }

    private LogData find(String text) {
        for (LogData d : LogAdapter.log_data.subList(from, LogAdapter.log_data.size()))
            for (String s : d.data) if (s != null && s.contains(text)) return d;
        return null;
    }

    private int steps() {
        int n = 0;
        // Type 5 rows are executed steps; listing rows are type 4 and errors type 3.
        for (LogData d : LogAdapter.log_data.subList(from, LogAdapter.log_data.size())) if (d.type == 5) n++;
        return n;
    }

    /** Types the program, presses the editor's button and answers its Popup. */
    private void press(int fab, String program, String address, boolean log, int button) {
        ((LineText) activity.findViewById(R.id.consol)).setText(program);
        idle();
        // Taken after the typing and idle, so only lines from this press count.
        from = LogAdapter.log_data.size();
        activity.findViewById(fab).performClick();
        // The popup the button just opened; the cases close the load popup with cancel and the run
        // popup with ok.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input)).setText(address);
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(log);
        d.findViewById(button).performClick();
    }

    private void click(int id) {
        activity.status.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void assembleAtAddress() throws Exception {
        // XYZ is not hex; 10000 is past FFFFH.
        press(R.id.load_fab, "NOP", "XYZ", true, R.id.cancel);
        assertEquals("Invalid input address", ShadowToast.getTextOfLatestToast());
        press(R.id.load_fab, "NOP", "10000", true, R.id.cancel);
        assertEquals("Invalid range", ShadowToast.getTextOfLatestToast());
        // JMP SKIP is C3H 05H 20H, since SKIP lands at 2005H after MVI; the config block sets B to
        // 7.
        press(R.id.load_fab, "#{reg{b=7}}\nJMP SKIP\nMVI A, 05H\nSKIP: HLT", "2000", true, R.id.cancel);
        waitFor("Assembling Finished");
        assertEquals(0xC3, Core.state.memory_read(0x2000));
        assertEquals(0x05, Core.state.memory_read(0x2001));
        assertEquals(0x20, Core.state.memory_read(0x2002));
        assertEquals(0x76, Core.state.memory_read(0x2005));
        assertEquals(7, Core.state.B);
        LogData line = find("MVI A 05H");
        assertEquals(4, line.type);
        assertEquals("2003", line.data[1]);
        // 2 is what IDE.LOAD holds after a failed assembly.
        assertEquals(IDE.LOADED, IDE.LOAD);
        // The load popup offers the last load address again.
        activity.findViewById(R.id.load_fab).performClick();
        assertEquals("2000", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).getText().toString());
        // Dismissed unanswered, so nothing is loaded.
        ShadowDialog.getLatestDialog().dismiss();
        press(R.id.load_fab, "MVI A, 05H\nXYZ", "2000", true, R.id.cancel);
        waitFor("Assembling Finished");
        assertEquals(3, find("line-2: Invalid Command: \"XYZ\"").type);
        assertEquals(2, IDE.LOAD);
        // An undefined label fails the load, so Load and Run does not run.
        press(R.id.run_fab, "NOP\nJMP NOWHERE", "2000", true, R.id.ok);
        waitFor("Assembling Finished");
        assertEquals(3, find("line-2: Id does'nt exist: \"NOWHERE\"").type);
        assertEquals(2, IDE.LOAD);
        // One more idle lets a pending run start, so the null check below counts.
        idle();
        assertNull(find("Execution started"));
    }

    @Test
    public void runLoggedSilentAndCancelled() throws Exception {
        String program = "MVI A, 05H\nADI 03H\nSTA 2100H\nHLT";
        press(R.id.run_fab, program, "2000", true, R.id.ok);
        // T=32 is MVI 7 + ADI 7 + STA 13 + HLT 5; with logging on, each of the four steps gets a
        // row.
        waitFor("Execution Finished. T=32");
        assertEquals(8, Core.state.memory_read(0x2100));
        assertEquals(4, steps());
        // Same timing, 5 + 4 = 9 stored, but no step rows with logging off.
        press(R.id.run_fab, program.replace("03H", "04H"), "2000", false, R.id.ok);
        waitFor("Execution Finished. T=32");
        assertEquals(9, Core.state.memory_read(0x2100));
        assertEquals(0, steps());
        // Endless loop, so only Cancel can end it; B above 0 shows it ran.
        press(R.id.run_fab, "LOOP: INR B\nJMP LOOP", "2000", true, R.id.ok);
        waitFor("Execution started");
        // Down lengthens each step's wait, up shortens it again.
        click(R.id.decrease);
        assertEquals(2, StatusManeger.execution_speed);
        click(R.id.increase);
        assertEquals(1, StatusManeger.execution_speed);
        click(R.id.pause);
        assertTrue(activity.pause);
        click(R.id.resume);
        assertFalse(activity.pause);
        click(R.id.cancel);
        // Cancel asks first; ok confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("Execution Terminated by user...");
        assertTrue(Core.state.B > 0);
    }

    @Test
    public void stepBackAndReplay() throws Exception {
        press(R.id.load_fab, "MVI A, 05H\nSTA 2100H\nINR A\nHLT", "2000", true, R.id.cancel);
        waitFor("Assembling Finished");
        // Step enters step mode; each Next runs one instruction: MVI, STA at 2002H, INR at 2005H.
        click(R.id.step);
        click(R.id.next);
        click(R.id.next);
        click(R.id.next);
        assertEquals(6, Core.state.A);
        assertEquals(5, Core.state.memory_read(0x2100));
        // Previous puts the registers back to the STA step.
        click(R.id.previous);
        assertEquals(5, Core.state.A);
        assertEquals(0x2005, Core.state.pc);
        // A tap on the MVI step undoes STA's write too.
        RecyclerView list = activity.status.getView().findViewById(R.id.log_view);
        // Step rows show the data as two hex digits without H, hence this text.
        int first = LogAdapter.log_data.indexOf(find("MVI  A, 05"));
        list.scrollToPosition(first);
        idle();
        list.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.container).performClick();
        assertEquals(0, Core.state.memory_read(0x2100));
        // The state after MVI: pc at STA's address and 2100H not yet written.
        assertEquals(0x2002, Core.state.pc);
        // Next replays forward, then runs on to the end.
        click(R.id.next);
        assertEquals(5, Core.state.memory_read(0x2100));
        click(R.id.next);
        click(R.id.next);
        assertEquals(6, Core.state.A);
        waitFor("Execution Finished. T=");
    }
}
