/*
 * Exercises the Kit and Display tabs of the IDE activity under Robolectric, through the activity
 * and helpers that DrawersTest provides (start, idle, toast, dialog, program, waitTask). tab()
 * switches the pager and returns that tab's view, and keys() presses kit buttons found by their
 * text, as a user would. The kit tests enter addresses and bytes and then check memory, registers
 * and the program counter in the static Core.state. The display tests write memory, wait for the
 * display's polling thread to redraw, change its settings dialog, and check the port writes and
 * interrupt flags its keys produce.
 */
package com.talrovik.mp_8085;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.BasicView.DisplayView;
import com.talrovik.mp_8085.functions.Kit;
import com.talrovik.mp_8085.functions.ins_view.InsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.talrovik.mp_8085.DrawersTest.dialog;
import static com.talrovik.mp_8085.DrawersTest.idle;
import static com.talrovik.mp_8085.DrawersTest.lastLog;
import static com.talrovik.mp_8085.DrawersTest.program;
import static com.talrovik.mp_8085.DrawersTest.start;
import static com.talrovik.mp_8085.DrawersTest.text;
import static com.talrovik.mp_8085.DrawersTest.toast;
import static com.talrovik.mp_8085.DrawersTest.waitTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Kit and Display tabs of IDEActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class KitDisplayTest {

    @After
    public void stop() {
        // The shared controller is destroyed after every test, so the next start() builds a fresh
        // activity.
        DrawersTest.controller.destroy();
    }

    static View tab(IDEActivity a, com.talrovik.mp_8085.functions.Tab tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(a.tab_adapter.tabs.indexOf(tab), false);
        idle();
        // The returned view belongs to the tab fragment, so its ids can be looked up directly.
        return tab.getView();
    }

    /** Presses the kit keys named, as their android:onClick does. */
    static void keys(View kit, String... names) {
        for (String name : names) {
            View key = findButton(kit, name);
            key.performClick();
        }
    }

    static View findButton(View root, String name) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches substrings without regard to case. "E" would also find "Exam",
        // "Exec" and "Reset", hence the exact comparison below.
        root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(name))
                return v;
        // No button carries exactly that text.
        throw new AssertionError("no key " + name);
    }

    @Test
    public void kit() throws Exception {
        IDEActivity a = start();
        View kit = tab(a, a.kit);
        assertEquals("8085 Kit", a.heading.getText().toString());

        // Exam, the address, then the data field: MVI A,42 / HLT at 8000.
        keys(kit, "Exam", "8", "0", "0", "0");
        assertEquals("8000", text(kit, R.id.address));
        // Tapping the data field switches digit entry from the address to the data byte.
        kit.findViewById(R.id.data).performClick();
        // Each Next stores the byte and moves on one address: 3E at 8000, 42 at 8001, 76 at 8002.
        keys(kit, "3", "E", "Next", "4", "2", "Next", "7", "6");
        assertEquals(0x3E, Core.state.memory_read(0x8000));
        assertEquals(0x42, Core.state.memory_read(0x8001));
        assertEquals(0x76, Core.state.memory_read(0x8002));
        // Prev steps back to 8001 and shows the byte stored there.
        keys(kit, "Prev");
        assertEquals("8001", text(kit, R.id.address));
        assertEquals("42", text(kit, R.id.data));

        // Go, then Run, Reset, Execute and Step from the go address.
        keys(kit, "Go", "8", "0", "0", "0");
        // The go-address holder is visible only in Go mode; kitRules sees it GONE after Exam.
        assertEquals(View.VISIBLE, kit.findViewById(R.id.address_holder).getVisibility());
        assertEquals("8000", text(kit, R.id.go_address));
        keys(kit, "Run");
        // Run opens the status drawer at once, and waitTask waits for the background run to
        // finish.
        assertTrue(a.drawer3.hasVisibleDrawer());
        waitTask(a);
        assertEquals(0x42, Core.state.A);
        assertTrue(lastLog().startsWith("Execution Finished"));
        keys(kit, "Reset");
        // Reset clears A, and the status drawer's register field follows with "00".
        assertEquals(0, Core.state.A);
        assertEquals("00", text(a.status.getView(), R.id.reg_a));
        keys(kit, "Exec");
        waitTask(a);
        assertEquals(0x42, Core.state.A);
        // Step only places pc at the go address. The status drawer's next button runs MVI A,42,
        // which is two bytes long, so pc moves from 8000 to 8002.
        keys(kit, "Reset", "Step");
        assertEquals(0x8000, Core.state.pc());
        a.status.getView().findViewById(R.id.next).performClick();
        idle();
        assertEquals(0x42, Core.state.A);
        assertEquals(0x8002, Core.state.pc());

        // State opens the status drawer.
        a.status.getView().findViewById(R.id.close_button).performClick();
        assertFalse(a.drawer3.hasVisibleDrawer());
        keys(kit, "State");
        assertTrue(a.drawer3.hasVisibleDrawer());

        // The instruction list opens at the examined byte's instruction (06, MVI B) and writes
        // the chosen opcode there.
        keys(kit, "Exam", "9", "0", "0", "0");
        kit.findViewById(R.id.data).performClick();
        keys(kit, "0", "6");
        kit.findViewById(R.id.ins).performClick();
        assertEquals(View.VISIBLE, kit.findViewById(R.id.inst).getVisibility());
        // Two seconds of looper time let delayed work for the instruction list run before its rows
        // are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = kit.findViewById(R.id.ins_view);
        // Rows follow InsData.data order, and each row shows its opcode first, as in "3E MVI A
        // 8b".
        int mvi = Arrays.asList(InsData.data).indexOf("MVI A 8b");
        View item = list.findViewHolderForAdapterPosition(mvi).itemView;
        assertEquals("3E MVI A 8b", ((TextView) item).getText().toString());
        item.performClick();
        // The chosen opcode replaces the 06 at 9000 and is shown in the data field.
        assertEquals(0x3E, Core.state.memory_read(0x9000));
        assertEquals("3E", text(kit, R.id.data));
        // A byte of 31 opens the list at LXI SP, whose row writes 31.
        keys(kit, "Next", "3", "1");
        kit.findViewById(R.id.ins).performClick();
        kit.findViewById(R.id.ins).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewHolderForAdapterPosition(Arrays.asList(InsData.data).indexOf("LXI SP 16b")).itemView.performClick();
        assertEquals(0x31, Core.state.memory_read(0x9001));
    }

    @Test
    public void kitRules() throws Exception {
        IDEActivity a = start();
        View kit = tab(a, a.kit);
        // No go address yet: Execute, Run and Step only toast.
        keys(kit, "Exam");
        // Before any Go address is set, Exec, Run and Step each toast and leave the drawer closed.
        for (String key : new String[]{"Exec", "Run", "Step"}) {
            keys(kit, key);
            assertEquals("Please set Go Address First", toast());
        }
        assertFalse(a.drawer3.hasVisibleDrawer());

        // Address keeps the last four digits, data the last two; Next and Prev wrap.
        keys(kit, "1", "2", "3", "4", "F", "F", "F", "F");
        // Eight digits were typed, 1234FFFF, and only the last four, FFFF, remain.
        assertEquals("FFFF", text(kit, R.id.address));
        // Next from FFFF wraps to 0000.
        keys(kit, "Next");
        assertEquals("0000", text(kit, R.id.address));
        keys(kit, "1", "2", "3");
        // Typing 1, 2, 3 leaves "23", which is written to address 0 at once.
        assertEquals("23", text(kit, R.id.data));
        assertEquals(0x23, Core.state.memory_read(0));
        // Prev from 0000 wraps to FFFF.
        keys(kit, "Prev");
        assertEquals("FFFF", text(kit, R.id.address));
        kit.findViewById(R.id.address).performClick();
        keys(kit, "0");
        // Typing 0 into the address FFFF shifts the digits left to FFF0, still keeping four.
        assertEquals("FFF0", text(kit, R.id.address));

        // In Go mode, Next and Prev move the go address and wrap.
        keys(kit, "Go", "F", "F", "F", "F", "Next");
        // Go mode wraps the same way: FFFF plus one is 0000, and two steps back from there give
        // FFFE.
        assertEquals("0000", text(kit, R.id.go_address));
        keys(kit, "Prev", "Prev");
        assertEquals("FFFE", text(kit, R.id.go_address));
        keys(kit, "Exam");
        assertEquals(View.GONE, kit.findViewById(R.id.address_holder).getVisibility());
        assertEquals(View.VISIBLE, kit.findViewById(R.id.data_container).getVisibility());

        // Selecting the Kit tab reloads the shown byte from memory; the list hides again.
        tab(a, a.ide);
        // The byte is written while another tab is showing. Reselecting Kit must show 99, because
        // the examined address is still FFF0.
        Core.state.memory_write(0xFFF0, 0x99);
        tab(a, a.kit);
        assertEquals("99", text(kit, R.id.data));
        kit.findViewById(R.id.ins).performClick();
        kit.findViewById(R.id.ins).performClick();
        assertEquals(View.INVISIBLE, kit.findViewById(R.id.inst).getVisibility());
    }

    /** Idles until the display's polling thread has posted an update showing the pixel. */
    static void waitPixel(DisplayView view, int pixel) throws InterruptedException {
        // Each round sleeps 20 ms so the polling thread can run, then idles the looper so its
        // posted update lands, for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!view.pixel[pixel] && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(view.pixel[pixel]);
    }

    static int lit(DisplayView view) {
        int n = 0;
        // Counts lit pixels so a test can prove that no extra pixel is on.
        for (boolean p : view.pixel) if (p) n++;
        return n;
    }

    @Test
    public void display() throws Exception {
        IDEActivity a = start();
        View display = tab(a, a.display);
        DisplayView view = display.findViewById(R.id.display);
        Core.state.interrupt.EI();

        // Pixels follow the 32 bytes at 8000, top bit first.
        program(0x8000, 0x80);
        program(0x801F, 0x01);
        waitPixel(view, 0);
        waitPixel(view, 255);
        assertEquals(2, lit(view));

        // A key writes its value to port 80 and raises RST 7.5.
        display.findViewById(R.id.b5).performClick();
        idle();
        assertEquals(5, Core.state.port[0x80]);
        assertTrue(Core.state.interrupt.RST7_5);

        // The settings: a non-hex value is refused, then address 9000, port 40, LSB first, RST 5.5.
        display.findViewById(R.id.config).performClick();
        android.app.Dialog config = dialog();
        ((EditText) config.findViewById(R.id.dis_addr)).setText("9000");
        ((EditText) config.findViewById(R.id.key_port)).setText("ZZ");
        // The non-hex port "ZZ" is refused: the dialog stays open and neither key is stored.
        config.findViewById(R.id.save).performClick();
        assertEquals("Please check input values", toast());
        assertTrue(config.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertFalse(prefs.contains("dis_add") || prefs.contains("key_port"));
        ((EditText) config.findViewById(R.id.key_port)).setText("40");
        // Choosing LSB first stores the dir flag as false, and choosing RST 5.5 clears the RST 7.5
        // choice.
        config.findViewById(R.id.ltr).performClick();
        config.findViewById(R.id.rst5).performClick();
        config.findViewById(R.id.save).performClick();
        assertEquals("Config saved", toast());
        assertFalse(config.isShowing());
        // The hex fields are stored as integers: "9000" becomes 0x9000 and "40" becomes 0x40.
        assertEquals(0x9000, prefs.getInt("dis_add", 0));
        assertEquals(0x40, prefs.getInt("key_port", 0));
        assertFalse(prefs.getBoolean("dir", true));
        assertTrue(prefs.getBoolean("rst5", false) && !prefs.getBoolean("rst7", true));

        // The display and keys follow the new settings.
        program(0x9000, 0x80);
        // With LSB first, 80H at the new address 9000H lights pixel 7 instead of pixel 0.
        waitPixel(view, 7);
        assertEquals(1, lit(view));
        // Clearing the flag left by the earlier key proves the next press raises only RST 5.5.
        Core.state.interrupt.RST7_5 = false;
        display.findViewById(R.id.ba).performClick();
        // Key ba writes 0AH to the new port 40.
        assertEquals(0x0A, Core.state.port[0x40]);
        assertTrue(Core.state.interrupt.RST5_5);
        assertFalse(Core.state.interrupt.RST7_5);

        // With the Display switch off the pixels stop following memory.
        display.findViewById(R.id.config).performClick();
        ((android.widget.Switch) config.findViewById(R.id.display_en)).setChecked(false);
        config.findViewById(R.id.save).performClick();
        program(0x9000, 0x00);
        // 300 ms gives the polling thread time to redraw if it were still running. Pixel 7 stays
        // lit although its byte is now zero.
        Thread.sleep(300);
        idle();
        assertTrue(view.pixel[7]);
    }

    @Test
    public void displayRules() throws Exception {
        IDEActivity a = start();
        View display = tab(a, a.display);
        Core.state.interrupt.EI();
        display.findViewById(R.id.config).performClick();
        android.app.Dialog config = dialog();
        // The RST and direction boxes act as radio groups; a field keeps its last digits.
        config.findViewById(R.id.rst6).performClick();
        // A second tap leaves rst6 checked, so the RST boxes act as a radio group and cannot all
        // be cleared.
        config.findViewById(R.id.rst6).performClick();
        assertTrue(((android.widget.CheckBox) config.findViewById(R.id.rst6)).isChecked());
        assertFalse(((android.widget.CheckBox) config.findViewById(R.id.rst7)).isChecked());
        // Choosing rtl unchecks ltr.
        config.findViewById(R.id.rtl).performClick();
        assertFalse(((android.widget.CheckBox) config.findViewById(R.id.ltr)).isChecked());
        EditText key3 = config.findViewById(R.id.k3);
        // "1F3" keeps only its last two digits, "F3".
        key3.setText("1F3");
        assertEquals("F3", key3.getText().toString());

        // Interrupt off: the key writes its value but raises nothing.
        ((android.widget.CheckBox) config.findViewById(R.id.intr)).setChecked(false);
        config.findViewById(R.id.save).performClick();
        // Key b3 sends the F3 set above to port 80, and with the interrupt box off no RST flag is
        // raised.
        display.findViewById(R.id.b3).performClick();
        assertEquals(0xF3, Core.state.port[0x80]);
        assertFalse(Core.state.interrupt.RST6_5 || Core.state.interrupt.RST7_5);

        // Interrupt on with RST 6.5; then keys off: nothing is written.
        display.findViewById(R.id.config).performClick();
        ((android.widget.CheckBox) config.findViewById(R.id.intr)).setChecked(true);
        config.findViewById(R.id.save).performClick();
        // With the interrupt box on and RST 6.5 chosen, key b1 writes 1 and raises RST 6.5.
        display.findViewById(R.id.b1).performClick();
        assertEquals(1, Core.state.port[0x80]);
        assertTrue(Core.state.interrupt.RST6_5);
        display.findViewById(R.id.config).performClick();
        ((android.widget.Switch) config.findViewById(R.id.key_en)).setChecked(false);
        config.findViewById(R.id.save).performClick();
        // With keys switched off, b2 writes nothing, and port 80 still holds 1.
        display.findViewById(R.id.b2).performClick();
        assertEquals(1, Core.state.port[0x80]);

        // The settings are kept: a new activity shows them.
        DrawersTest.controller.destroy();
        // The new activity's dialog reads back F3, keys off and RST 6.5, all kept from before.
        a = start();
        tab(a, a.display);
        a.display.getView().findViewById(R.id.config).performClick();
        config = dialog();
        assertEquals("F3", ((EditText) config.findViewById(R.id.k3)).getText().toString());
        assertFalse(((android.widget.Switch) config.findViewById(R.id.key_en)).isChecked());
        assertTrue(((android.widget.CheckBox) config.findViewById(R.id.rst6)).isChecked());
    }
}
