package com.talrovik.mp_8085;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.Navigation.DrawerLayoutLeft;
import com.talrovik.mp_8085.functions.log_view.LogAdapter;
import com.talrovik.mp_8085.functions.memory.MemoryAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Status, memory and I/O drawers of IDEActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest {
    static ActivityController<IDEActivity> controller;

    /** IDEActivity as the Library's "new file" button starts it. */
    static IDEActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The background tasks spin on Log.d while they wait for the main looper.
        ShadowLog.setCaptureLogsEnabled(false);
        MainActivity.initPath(app);
        Intent intent = new Intent(app, IDEActivity.class).putExtra("is_empty", true)
                .putExtra("read_flag", true).putExtra("title", "New File").putExtra("new", true);
        controller = Robolectric.buildActivity(IDEActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the Load or Run task has ended. */
    static void waitTask(IDEActivity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        } while (a.is_executing && System.currentTimeMillis() < end);
        idle();
        assertFalse(a.is_executing);
    }

    /** Writes bytes to memory from the given address. */
    static void program(int address, int... bytes) {
        for (int b : bytes) Core.state.memory_write(address++, b);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Presses a button of the latest dialog. */
    static void press(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String lastLog() {
        return LogAdapter.log_data.get(LogAdapter.log_data.size() - 1).data[0];
    }

    @Test
    public void statusDrawer() throws Exception {
        IDEActivity a = start();
        View status = a.status.getView();
        assertFalse(a.drawer3.hasVisibleDrawer());

        // Load from the editor's load button opens the drawer and logs the listing.
        a.ide.consol.setText("MVI A,42\nHLT");
        a.ide.getView().findViewById(R.id.load_fab).performClick();
        press(R.id.cancel);
        waitTask(a);
        assertTrue(a.drawer3.hasVisibleDrawer());
        assertEquals("Assembling Finished", lastLog());
        assertEquals(0x3E, Core.state.memory_read(0x8000));

        // Registers and flags show the state; a long press sets one through the checked dialog.
        status.findViewById(R.id.a).performLongClick();
        EditText value = dialog().findViewById(R.id.value);
        value.setText("1FF");
        press(R.id.set);
        assertEquals("Value should be <=0xff", toast());
        assertEquals("Value should be <=0xff", ((TextView) dialog().findViewById(R.id.hint)).getText().toString());
        value.setText("G1");
        press(R.id.set);
        assertEquals("Please check input data", toast());
        value.setText("3c");
        press(R.id.set);
        assertEquals(0x3C, Core.state.A);
        assertEquals("3C", text(status, R.id.reg_a));
        status.findViewById(R.id.f).performLongClick();
        ((EditText) dialog().findViewById(R.id.value)).setText("C5");
        press(R.id.set);
        assertTrue(Core.state.s && Core.state.z && Core.state.p && Core.state.c && !Core.state.a);
        assertEquals("SZ-A-P-C", text(status, R.id.flag_byte));

        // Reset All, from the value dialog, after the confirmation.
        status.findViewById(R.id.b).performLongClick();
        press(R.id.cancel);
        press(R.id.ok);
        assertEquals(0, Core.state.A);
        assertEquals("00", text(status, R.id.reg_a));

        // A long press on close clears the log, a tap closes the drawer.
        status.findViewById(R.id.close_button).performLongClick();
        press(R.id.ok);
        assertEquals(0, LogAdapter.log_data.size());
        status.findViewById(R.id.close_button).performClick();
        assertFalse(a.drawer3.hasVisibleDrawer());

        // Run opens it again.
        a.run(0x8000);
        waitTask(a);
        assertTrue(a.drawer3.hasVisibleDrawer());
        assertEquals(0x42, Core.state.A);
        assertTrue(lastLog().startsWith("Execution Finished. T="));
    }

    @Test
    public void statusRules() throws Exception {
        IDEActivity a = start();
        View status = a.status.getView();

        // PC and SP take 16 bits; negative and untouched input are refused.
        status.findViewById(R.id.pc).performLongClick();
        EditText value = dialog().findViewById(R.id.value);
        press(R.id.set);
        assertEquals("Please a value!", toast());
        value.setText("10000");
        press(R.id.set);
        assertEquals("Value should be <=0xffff", toast());
        value.setText("-1");
        press(R.id.set);
        assertEquals("Value should be positive!", toast());
        value.setText("FFFF");
        press(R.id.set);
        assertEquals(0xFFFF, Core.state.pc());
        assertEquals("FFFF", text(status, R.id.reg_pc));

        // Speed runs 1..10 on screen, kept in the preferences.
        for (int i = 0; i < 12; i++) status.findViewById(R.id.increase).performClick();
        assertEquals("10", text(status, R.id.speed));
        status.findViewById(R.id.decrease).performClick();
        assertEquals("9", text(status, R.id.speed));
        assertEquals(2, a.preferences.getInt("speed", 0));
        for (int i = 0; i < 12; i++) status.findViewById(R.id.decrease).performClick();
        assertEquals("1", text(status, R.id.speed));
        for (int i = 0; i < 9; i++) status.findViewById(R.id.increase).performClick();

        // State opens the drawer locked: closeDrawer leaves it; Back first unlocks, then closes.
        a.onState(null);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, a.drawer3.getDrawerLockMode(a.drawer3.findVisibleDrawer()));
        a.drawer3.closeDrawer(Gravity.TOP);
        assertTrue(a.drawer3.hasVisibleDrawer());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertTrue(a.drawer3.hasVisibleDrawer());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, a.drawer3.getDrawerLockMode(a.drawer3.findVisibleDrawer()));
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        assertFalse(a.drawer3.hasVisibleDrawer());
        assertEquals(null, a.drawer3.findVisibleDrawer());
        assertFalse(a.status_open);

        // Step mode: Previous and Next, Pause hidden; Cancel asks, then back to Run and Step.
        Core.state.memory_write(0x8000, 0x00);
        status.findViewById(R.id.step).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.pause).getVisibility());
        assertEquals("Press 'Next' to execute step...", lastLog());
        status.findViewById(R.id.next).performClick();
        assertEquals(0x8001, Core.state.pc());
        status.findViewById(R.id.cancel).performClick();
        press(R.id.ok);
        assertEquals("Execution Terminated by user...", lastLog());
        assertEquals(View.VISIBLE, status.findViewById(R.id.run).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.next).getVisibility());

        // With no drawer open, Back on the first tab asks again, then exits. The first press
        // comes over a second after the start, which would otherwise count as the first of two.
        a.t1 -= 1000;
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertEquals("Press 'Back' again to exit", toast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertTrue(a.isFinishing());
    }

    @Test
    public void memoryDrawer() throws Exception {
        IDEActivity a = start();
        DrawerLayoutLeft drawer = a.findViewById(R.id.drawerlayout1);
        View memory = a.memory.getView();
        RecyclerView rows = memory.findViewById(R.id.recycle_disk);
        EditText go = memory.findViewById(R.id.go);
        // A write that told nobody shows once the drawer opens.
        Core.state.memory_write2(0x8001, 0xA5);
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer.hasVisibleDrawer());
        assertEquals(0x4000, rows.getAdapter().getItemCount());

        // Going to an address selects it; rows hold four bytes.
        go.setText("8000");
        idle();
        View row = row(rows, 0x2000);
        assertEquals("8000", text(row, R.id.address));
        assertEquals("A5", text(row, R.id.d1));
        int select = a.getResources().getColor(R.color.memory_cell_select);
        assertEquals(select, ((ColorDrawable) row.findViewById(R.id.d0).getBackground()).getColor());

        // A second tap on the selected cell edits it.
        row.findViewById(R.id.d0).performClick();
        idle();
        row = row(rows, 0x2000);
        EditText cell = row.findViewById(R.id.e0);
        assertEquals(View.VISIBLE, cell.getVisibility());
        cell.setText("5a");
        assertEquals(0x5A, Core.state.memory_read(0x8000));

        // Bad input turns the field red.
        go.setText("XYZ");
        assertEquals(Color.RED, go.getCurrentTextColor());
        assertEquals("Please check your input Address!", toast());
        go.setText("10000");
        assertEquals(Color.RED, go.getCurrentTextColor());
        assertEquals("Please enter a Valid Address!", toast());
        go.setText("0");
        assertEquals(Color.BLACK, go.getCurrentTextColor());

        // Reset clears memory after the confirmation.
        memory.findViewById(R.id.reset).performClick();
        press(R.id.ok);
        assertEquals(0, Core.state.memory_read(0x8000));
        assertEquals(0, Core.state.memory_read(0x8001));
        // The edit written back when "0" was typed is not written again by a later go.
        go.setText("1");
        assertEquals(0, Core.state.memory_read(0x8000));
        assertEquals("00", text(row(rows, 0x2000), R.id.d1));
        // Editing a cell in a row whose edit field once held 8000 leaves 8000 alone.
        program(0x104, 0x33);
        go.setText("104");
        row(rows, 0x41).findViewById(R.id.d0).performClick();
        idle();
        assertEquals(0, Core.state.memory_read(0x8000));

        // Back closes the drawer (its slide runs as the screen is drawn).
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View screen = a.getWindow().getDecorView();
        for (int i = 0; i < 20 && drawer.hasVisibleDrawer(); i++) {
            idle();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertFalse(drawer.hasVisibleDrawer());
        MemoryAdapter.selected_address = -10;
    }

    @Test
    public void ioDrawer() throws Exception {
        IDEActivity a = start();
        DrawerLayoutLeft drawer = a.findViewById(R.id.drawerlayout2);
        View io = a.io_device.getView();
        RecyclerView ports = io.findViewById(R.id.recycler_view);
        drawer.openDrawer(Gravity.END, false);
        idle();
        assertTrue(drawer.hasVisibleDrawer());

        // Add: hex address up to FF, once each.
        io.findViewById(R.id.add).performClick();
        EditText address = dialog().findViewById(R.id.port_address);
        for (String bad : new String[]{"1G", "100", "-1"}) {
            address.setText(bad);
            press(R.id.add);
        }
        assertEquals("Address can not be Negative", toast());
        assertEquals(0, ports.getAdapter().getItemCount());
        address.setText("20");
        press(R.id.add);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (String port : new String[]{"90", "20"}) {
            io.findViewById(R.id.add).performClick();
            ((EditText) dialog().findViewById(R.id.port_address)).setText(port);
            press(R.id.add);
        }
        assertEquals("This Address already exist!", toast());
        press(R.id.ems);
        assertEquals(2, ports.getAdapter().getItemCount());
        assertEquals("PORT 90", text(row(ports, 0), R.id.port_address));

        // Edit port 20's value; IN reads it and OUT shows in port 90.
        ((EditText) row(ports, 1).findViewById(R.id.port_data)).setText("5a");
        assertEquals(0x5A, Core.state.port[0x20]);
        program(0x8000, 0xDB, 0x20, 0xD3, 0x90, 0x76);
        a.runSilent(0x8000);
        waitTask(a);
        assertEquals(0x5A, Core.state.A);
        assertEquals("5A", text(row(ports, 0), R.id.port_data));

        // Remove.
        row(ports, 0).findViewById(R.id.port_remove).performClick();
        idle();
        assertEquals(1, ports.getAdapter().getItemCount());
        assertEquals("PORT 20", text(row(ports, 0), R.id.port_address));

        // RST 7.5 box: EI and SIM with mask enable and its mask bit clear (a 1 masks, as on the 8085), then the box raises it and the next step takes it.
        program(0x8000, 0xFB, 0x3E, 0x08, 0x30, 0x76);
        program(0x3C, 0x06, 0x77, 0x76);
        a.runSilent(0x8000);
        waitTask(a);
        CheckBox rst75 = io.findViewById(R.id.int1);
        rst75.performClick();
        assertTrue(Core.state.interrupt.RST7_5);
        program(0x8000, 0x00, 0x76);
        a.runSilent(0x8000);
        waitTask(a);
        assertEquals(0x77, Core.state.B);
        assertFalse(rst75.isChecked());

        // Serial: the button is SID for RIM, SIM with SOE shows SOD on it.
        RadioButton serial = io.findViewById(R.id.radioButton4);
        serial.performClick();
        program(0x8000, 0x20, 0x47, 0x3E, 0x40, 0x30, 0x76);
        a.runSilent(0x8000);
        waitTask(a);
        assertEquals(0x80, Core.state.B & 0x80);
        assertFalse(serial.isChecked());
        program(0x8000, 0x3E, 0xC0, 0x30, 0x76);
        a.runSilent(0x8000);
        waitTask(a);
        assertTrue(serial.isChecked());

        // Converter.
        EditText dec = io.findViewById(R.id.deci), hex = io.findViewById(R.id.hex), bin = io.findViewById(R.id.bin);
        dec.setText("255");
        assertEquals("FF", hex.getText().toString());
        assertEquals("11111111", bin.getText().toString());
        hex.setText("1A");
        assertEquals("26", dec.getText().toString());
        assertEquals("11010", bin.getText().toString());
        bin.setText("101");
        assertEquals("5", dec.getText().toString());
        assertEquals("5", hex.getText().toString());
    }
}
