/*
 * Drives the home, library, settings and about screens under Robolectric and checks each one
 * through its own views and the intents it starts. The helpers build a library activity opened at
 * a given tab, lay out one page's RecyclerView so its rows exist as children, write files and open
 * the editor. Tests click buttons, then read the next started intent from the activity's shadow
 * and often build the target activity from it. Storage folders are reached through static paths on
 * MainActivity, so tests that need lists or folders call grant() before building any screen. The
 * last test loads every bundled example into a Core instance and steps it until it halts.
 */
package com.talrovik.mp_8085;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;
import com.talrovik.mp_8085.functions.Examples;
import com.talrovik.mp_8085.functions.Open;
import com.talrovik.mp_8085.functions.Reference;
import com.talrovik.mp_8085.functions.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static com.talrovik.mp_8085.EditorTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, Library, Settings and About (issue 6), through their own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application. Its shadow grants permissions, and its resources supply the
     * same strings and arrays the screens read, so expected values come from the app and are not
     * retyped.
     */
    final Application app = RuntimeEnvironment.getApplication();

    // ---- helpers ----

    void grant() {
        // Without this grant the library shows only a reload button (see
        // libraryWithoutPermissionAsksAndReloads), so every test that expects lists or folders
        // calls this first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    ActivityController<LibreryActivity> library(int tab) {
        // The tab index travels as an extra keyed by the tab string resource; the tests check that
        // the pager and the action bar open on that index.
        Intent intent = new Intent(app, LibreryActivity.class).putExtra(app.getString(R.string.tab), tab);
        ActivityController<LibreryActivity> controller = Robolectric.buildActivity(LibreryActivity.class, intent).setup();
        // Running the main looper here lets runnables posted during setup finish before the test
        // inspects any view.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The list of the Library page of the given fragment class. */
    static RecyclerView list(LibreryActivity activity, Class<?> page) {
        // Pages are told apart only by their fragment class; the first attached fragment of that
        // class is used.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getClass() == page) {
                RecyclerView list = (RecyclerView) f.getView();
                // A RecyclerView creates its row children only after measure and layout. The fixed
                // 480 by 800 frame lets getChildAt(row) reach the rows these tests expect.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list;
            }
        // Thrown when no attached fragment has the class, for example when the pager was never
        // created because permission was missing.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    static String title(RecyclerView list, int row) {
        // Works only after list() has laid the list out; before that getChildAt returns null.
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    static void write(String folder, String name, String text) throws Exception {
        // Replaces any file of the same name, which bundledFilesAreCopiedOnlyWhenMissing uses to
        // edit a copied example.
        FileWriter writer = new FileWriter(new File(folder, name));
        writer.write(text);
        writer.close();
    }

    IDEActivity editor(Intent intent) {
        // setup() takes the editor through create, start and resume, and idling then runs what
        // those steps posted.
        IDEActivity ide = Robolectric.buildActivity(IDEActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return ide;
    }

    // ---- one test per job ----

    @Test
    public void homeOpensLibraryTabsSettingsAndAbout() {
        grant();
        // Building home is what creates the save and data folders, as the next two asserts check.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new File(MainActivity.save_path).isDirectory());
        assertTrue(new File(MainActivity.data_path).isDirectory());
        // Button order matches tab index: yours 0, examples 1, reference 2. Each click's intent
        // must open a library on that same index in both the pager and the action bar.
        int[] buttons = {R.id.yours, R.id.examples, R.id.reference};
        for (int tab = 0; tab < 3; tab++) {
            home.findViewById(buttons[tab]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent next = shadowOf(home).getNextStartedActivity();
            LibreryActivity library = Robolectric.buildActivity(LibreryActivity.class, next).setup().get();
            assertEquals(tab, ((ViewPager) library.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(tab, library.getSupportActionBar().getSelectedNavigationIndex());
        }
        home.findViewById(R.id.settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.about).performClick();
        assertEquals(About.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryListsOpensDeletesAndCreates() throws Exception {
        grant();
        // Examples: copied from R.array.example and listed with their first line.
        LibreryActivity examples = library(1).get();
        RecyclerView list = list(examples, Examples.class);
        // Two bundled examples are expected, so rows 0 and 1 are the only children.
        assertEquals(2, list.getChildCount());
        assertEquals("Config block", title(list, 0));
        assertEquals("Display pattern", title(list, 1));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.description)).getText().toString()
                .startsWith("// Checkerboard on the Display tab"));
        // A tap opens the file read-only in the editor: it must be saved under a new name.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(examples).getNextStartedActivity();
        IDEActivity ide = editor(open);
        // The editor holds element 1 of the example array, and is_saved stays false, so the text
        // is not treated as an existing saved file.
        assertEquals(app.getResources().getStringArray(R.array.example)[1], ide.ide.consol.getText().toString());
        assertFalse(ide.ide.is_saved);

        // Yours: a saved file is listed, opens as saved, and a long press deletes it.
        write(MainActivity.save_path, "mine.asm", "MVI A,01H\nHLT\n");
        LibreryActivity yours = library(0).get();
        list = list(yours, Open.class);
        assertEquals(1, list.getChildCount());
        assertEquals("mine", title(list, 0));
        list.getChildAt(0).performClick();
        ide = editor(shadowOf(yours).getNextStartedActivity());
        assertEquals("MVI A,01H\nHLT\n", ide.ide.consol.getText().toString());
        // Unlike an example, a file from the Yours page opens with is_saved true.
        assertTrue(ide.ide.is_saved);

        list.getChildAt(0).performLongClick();
        // Confirming through the dialog's ok button deletes the file. The adapter count is checked
        // afterwards because the list is not laid out again.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(new File(MainActivity.save_path, "mine.asm").exists());
        assertEquals(0, list.getAdapter().getItemCount());

        // The button opens a new, empty file.
        yours.findViewById(R.id.fab).performClick();
        Intent fresh = shadowOf(yours).getNextStartedActivity();
        // A new file is marked by both the "new" and the is_empty extras, and the editor then
        // starts with empty text.
        assertTrue(fresh.getBooleanExtra("new", false));
        assertTrue(fresh.getBooleanExtra(app.getString(R.string.is_empty), false));
        assertEquals("", editor(fresh).ide.consol.getText().toString());
    }

    @Test
    public void settingsAreKeptAndTheEditorFollowsThem() {
        grant();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The framework PreferenceFragment is found by its container id, and its rows are a plain
        // ListView.
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
        ListView rows = screen.getView().findViewById(android.R.id.list);
        // A tap on the vibrate row turns it off.
        rows.performItemClick(null, 0, 0);
        assertFalse(((CheckBoxPreference) screen.findPreference("vibrate")).isChecked());
        // A tap on the font size row asks for the size.
        rows.performItemClick(null, 1, 1);
        EditTextPreference font = (EditTextPreference) screen.findPreference("font_size");
        // The text is set in the dialog's own EditText; pressing the positive button is what
        // stores it.
        font.getEditText().setText("30");
        ((AlertDialog) font.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // "18" is only the fallback passed to getString; the assert proves "30" was stored.
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(app).getString("font_size", "18"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vibrate", true));

        Intent intent = new Intent(app, IDEActivity.class).putExtra(app.getString(R.string.title), "New File")
                .putExtra(app.getString(R.string.is_empty), true).putExtra("new", true);
        IDEActivity ide = editor(intent);
        // The expected size is 30 sp converted to pixels with the test display metrics, compared
        // within 0.01.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, app.getResources().getDisplayMetrics());
        assertEquals(px, ide.ide.consol.getTextSize(), 0.01);
        IDEActivity.vibrateShort();
        // With vibrate stored as false, vibrateShort leaves the shadow vibrator at 0 milliseconds.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aboutButtonsStartTheirIntents() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail target is a mailto URI built from the address string resource.
        assertEquals("mailto:" + app.getString(R.string.gmail), mail.getDataString());
        about.findViewById(R.id.facebook).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(app.getString(R.string.facebook), facebook.getDataString());
        about.findViewById(R.id.twitter).performClick();
        assertEquals(app.getString(R.string.twitter), shadowOf(about).getNextStartedActivity().getDataString());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void libraryWithoutPermissionAsksAndReloads() {
        // No grant here: the storage permission is not held by default, so the library takes its
        // permission path.
        ActivityController<LibreryActivity> controller = library(2);
        LibreryActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.reload));
        assertNull(activity.findViewById(R.id.pager));
        // Request code 123 is what the activity passed to requestPermissions. Robolectric gives no
        // answer, so the result below is delivered by hand with the same code.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Refused: a toast, and reload still finds no permission.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You have to allow Permission", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.reload).performClick();
        assertNull(activity.findViewById(R.id.pager));
        // Granted: reload shows the tabs on the asked one and copies the references.
        grant();
        activity.findViewById(R.id.reload).performClick();
        ShadowLooper.idleMainLooper();
        // After the grant, reload builds the pager on tab 2, the tab from the original intent.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        RecyclerView list = list(activity, Reference.class);
        // The reference page lists two files, copied into place by the reload.
        assertEquals(2, list.getChildCount());
        assertEquals("Config block", title(list, 0));
        assertEquals("Instruction set", title(list, 1));
    }

    @Test
    public void bundledFilesAreCopiedOnlyWhenMissing() throws Exception {
        grant();
        // The first opening copies the bundled examples into example_path.
        library(1);
        File display = new File(MainActivity.example_path, "Display pattern.asm");
        File config = new File(MainActivity.example_path, "Config block.asm");
        // read is shared from EditorTest and returns the file's text.
        String original = read(display);
        // Same number of files: an edited copy is left alone.
        write(MainActivity.example_path, display.getName(), "changed");
        library(1);
        assertEquals("changed", read(display));
        // A file missing: the folder is written again from the bundle.
        assertTrue(config.delete());
        library(1);
        // The edited file returns to its bundled text, so the copy rewrites every file, not only
        // the missing one.
        assertEquals(original, read(display));
        assertTrue(config.exists());
    }

    @Test
    public void onlyYourOwnFilesAreDeletedAndYoursFollowsSaves() throws Exception {
        grant();
        // Tab 1 is the examples page. The Yours page at position 0 is also attached, because the
        // pager keeps the neighbouring page alive.
        ActivityController<LibreryActivity> controller = library(1);
        LibreryActivity activity = controller.get();
        // A long press on an example asks nothing and keeps it.
        RecyclerView examples = list(activity, Examples.class);
        examples.getChildAt(0).performLongClick();
        // No dialog has been shown yet in this test, so null proves the long press on an example
        // opened none.
        assertNull(ShadowDialog.getLatestDialog());
        // Both example files remain.
        assertEquals(2, new File(MainActivity.example_path).list().length);

        // A file saved while the Library is away is listed when it comes back.
        RecyclerView yours = list(activity, Open.class);
        // The adapter count is used here because an empty list has no children to count.
        assertEquals(0, yours.getAdapter().getItemCount());
        write(MainActivity.save_path, "later.asm", "NOP\n");
        // Pausing and resuming reloads the Yours list, and list() lays it out again so the new row
        // exists.
        controller.pause().resume();
        yours = list(activity, Open.class);
        assertEquals(1, yours.getChildCount());

        // "No" keeps the file, "Delete" removes it.
        yours.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete?", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        ask.findViewById(R.id.cancel).performClick();
        // Cancel dismisses the dialog, and the file is still there.
        assertFalse(ask.isShowing());
        assertTrue(new File(MainActivity.save_path, "later.asm").exists());
        yours.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(new File(MainActivity.save_path, "later.asm").exists());
    }

    @Test
    public void settingsShowExactlyTheKeysTheCodeReadsWithItsDefaults() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
        // Exactly two preferences, each showing its default: vibrate checked and font size "18".
        assertEquals(2, screen.getPreferenceScreen().getPreferenceCount());
        assertTrue(((CheckBoxPreference) screen.findPreference("vibrate")).isChecked());
        assertEquals("18", ((EditTextPreference) screen.findPreference("font_size")).getText());
    }

    @Test
    public void aboutToastsWhenNothingCanOpenTheLink() {
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // About must catch that and show a toast.
        shadowOf(app).checkActivities(true);
        About about = Robolectric.buildActivity(About.class).setup().get();
        for (int button : new int[]{R.id.feedback, R.id.facebook, R.id.twitter}) {
            // The toast record is reset before each button, so each click is checked on its own
            // toast.
            ShadowToast.reset();
            about.findViewById(button).performClick();
            assertEquals("Sorry, unable to connect", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bundledExamplesAssembleAndRun() throws Exception {
        String[] examples = app.getResources().getStringArray(R.array.example);
        final StringBuilder errors = new StringBuilder();
        // Only ERROR updates are kept, appended to errors. Every other callback does nothing, so
        // the run has no ports, serial or interrupts.
        Core core = new Core() {
            public void onUpdateMemory(int addr, int val) {}
            public void onUpdateAddress(int action, int code, int addr) {}
            public void onUpdate(int code, String... msg) {
                if (code == Core.ERROR) errors.append(msg[0]);
            }
            public int onPortReceive(int port) { return 0; }
            public void onPortSend(int port, int data) {}
            public boolean onSerialReceive() { return false; }
            public void onSerialSend(boolean b) {}
            public void onStateChange(State state) {}
            public void onInterrupt(int id) {}
        };
        // The example array alternates name and source, so i steps by 2, and the name labels each
        // failing assert.
        for (int i = 0; i < examples.length; i += 2) {
            // Each source is loaded at 2000H, and the program counter is then set to that address.
            core.load(examples[i + 1], examples[i + 1], 0x2000);
            assertEquals(examples[i], "", errors.toString());
            Core.state.pc(0x2000);
            // A 5-second deadline bounds the wait for the first step.
            long end = System.currentTimeMillis() + 5000;
            int steps = 0;
            // The first step waits for the interpreter's table; HLT ends the run.
            while (!core.executeStep() && steps == 0 && System.currentTimeMillis() < end)
                Thread.sleep(10);
            // Errors raised while waiting are dropped, so only the real run is judged.
            errors.setLength(0);
            while (core.executeStep() && steps < 1000) steps++;
            assertEquals(examples[i], "", errors.toString());
            assertTrue(examples[i], steps > 0 && steps < 1000);
        }
        // Display pattern: 16 rows of two bytes at 8000H, alternating.
        for (int row = 0; row < 16; row++) {
            // Even rows hold AAH and odd rows 55H, two bytes per row. Row 3, for example, is 55H
            // at 8006H and 8007H.
            int expected = row % 2 == 0 ? 0xAA : 0x55;
            assertEquals(expected, Core.state.memory(0x8000 + row * 2) & 0xFF);
            assertEquals(expected, Core.state.memory(0x8001 + row * 2) & 0xFF);
        }
        // Config block: 35H + 4AH from the #{...} block.
        assertEquals(0x7F, Core.state.memory(0x2052));
    }
}
