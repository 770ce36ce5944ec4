/*
 * Runs the main screen of a processor emulator. A ViewPager holds editor tabs plus a fixed Kit tab
 * and a fixed Display tab, and three drawers show memory, I/O ports and run status. An anonymous
 * Core subclass passes emulator events (state changes, memory writes, port and serial traffic,
 * interrupts) back to those panels on the UI thread. Load assembles source on a background thread,
 * and Run then steps the core until it finishes, errors or is cancelled, with the pause, CANCEL
 * and FINISH flags shared across threads. Editor tab state is saved on destroy, before assembling
 * and on uncaught exceptions, then restored in onCreate.
 */
package com.talrovik.mp_8085;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor.ErrorHandler.ErrorHandler;
import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;
import com.Fentato.Processor2.Util;
import com.talrovik.mp_8085.BasicView.IdeView.TabAdapter;
import com.talrovik.mp_8085.Navigation.DrawerLayoutLeft;
import com.talrovik.mp_8085.Navigation.DrawerLayoutTop;
import com.talrovik.mp_8085.functions.Display;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.IDEStat;
import com.talrovik.mp_8085.functions.IOManeger;
import com.talrovik.mp_8085.functions.Kit;
import com.talrovik.mp_8085.functions.LineText;
import com.talrovik.mp_8085.functions.MemoryManager;
import com.talrovik.mp_8085.functions.StatusManeger;
import com.talrovik.mp_8085.functions.Tab;
import com.talrovik.mp_8085.functions.dialog.Popup;

import java.util.ArrayList;

public class IDEActivity extends AppCompatActivity {

    /**
     * Kit and Display are added first, and editor tabs are inserted at index 0 or just after an
     * editor, so the two fixed tabs stay at the end of tab_adapter's list. closeTab and addTab
     * rely on that order.
     */
    TabAdapter tab_adapter;
    ViewPager tab_holder;

    public IDE ide;
    public Kit kit;
    public Display display;
    public DrawerLayoutTop drawer3;
    private DrawerLayoutLeft drawer1, drawer2;
    public StatusManeger status;
    public IOManeger io_device;
    public MemoryManager memory;
    public TextView heading;
    public Core core;

    /**
     * Set and cleared by drawer3's listener, so it tracks whether the status drawer is open.
     */
    public boolean status_open = false;
    /**
     * Read by Run's background loop to stop stepping. CANCEL is set by the cancel popup and
     * onDestroy, and FINISH by step() when single-stepping ends. In the shown code CANCEL is reset
     * only in Load.onPostExecute.
     */
    public boolean CANCEL = false;
    public boolean FINISH = false;
    ViewPager.OnPageChangeListener pageChangeListener;
    public SharedPreferences preferences;
    public ImageButton save_button;

    /**
     * Timestamps for the double-back exit in onKeyUp. t1 starts at activity creation, so a back
     * press on the first page within a second of creation exits at once.
     */
    long t1 = System.currentTimeMillis(), t2;
    /**
     * True for run() and false for runSilent(). While false, onUpdate neither logs execution-type
     * updates nor waits the full speed delay.
     */
    boolean log_update = true;
    /**
     * Keeps Run and Load from overlapping. Run.onPreExecute and the Load constructor set it, and
     * their onPostExecute clears it.
     */
    boolean is_executing = false;
    public boolean pause = false;
    /**
     * True while an editor tab is selected. onPrepareOptionsMenu uses it to enable the
     * file-related menu items.
     */
    boolean menu = true;
    /**
     * Records which file operation waits for storage permission, so onRequestPermissionsResult can
     * repeat it. It holds one of open, save or save_as; 0 means none has been requested yet.
     */
    public int action = 0;
    int open = 1, save = 2, save_as = 3;
    /**
     * Updated by both onPageScrolled and onPageSelected. It may point at the page under a swipe
     * before a page is settled.
     */
    public int current_tab_position = 0;

    /**
     * Static and set only in onCreate. The static vibrate methods below need onCreate to have run,
     * or vibrator is still null.
     */
    static InputMethodManager manager;
    public static boolean vibration = true;
    private static Vibrator vibrator;
    public FragmentTransaction transaction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        heading = findViewById(R.id.heading);

        // The "vibrate" preference defaults to on when it has never been stored.
        vibration = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vibrate", true);

        status = new StatusManeger();
        memory = new MemoryManager();
        io_device = new IOManeger();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // All three panel fragments go into one transaction. commit() schedules it rather than
        // running it at once, so the fragments' views may not exist yet when onCreate returns.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.status_container, status);
        transaction.add(R.id.io_manager, io_device);
        transaction.add(R.id.memory_manager, memory);
        transaction.commit();
        drawer1 = findViewById(R.id.drawerlayout1);
        drawer2 = findViewById(R.id.drawerlayout2);
        drawer3 = findViewById(R.id.drawerlayout3);
        save_button = findViewById(R.id.save_button);

        // Opening the left drawers refreshes their content: drawer1 redraws the memory list and
        // drawer2 re-initialises the I/O panel.
        drawer1.setDrawerListener(new DrawerLayoutLeft.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                refreshMemory();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        drawer2.setDrawerListener(new DrawerLayoutLeft.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                io_device.init();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        drawer3.setDrawerListener(new DrawerLayoutTop.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                status_open = true;
                // Locking it open means a swipe cannot close the status drawer. onKeyDown unlocks
                // it on Back so that onKeyUp can close it.
                drawer3.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                // core is created later in onCreate; this callback relies on it being set by the
                // time the user opens the drawer.
                core.updateState();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                status_open = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        tab_holder = findViewById(R.id.pager);
        tab_adapter = new TabAdapter(getSupportFragmentManager(), this);

        // These two tabs are added before any editor tab, which keeps them last in the pager.
        kit = new Kit(this, "8085 Kit");
        display = new Display(this, "Display and Keyboard");
        tab_adapter.add(kit);
        tab_adapter.add(display);

        Intent intent = getIntent();
        tab_holder.setPageTransformer(true, new ZoomOutPageTransformer());
        tab_holder.setAdapter(tab_adapter);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, position is the leftmost visible page, so the heading follows
                // the page being dragged.
                heading.setText(tab_adapter.getPageTitle(position));
                current_tab_position = position;
            }

            @Override
            public void onPageSelected(int position) {
                Tab tab = tab_adapter.get(position);
                if (tab != null) {
                    if (tab instanceof IDE) {
                        save_button.setVisibility(View.VISIBLE);
                        ((IDE) tab).highlight();
                        menu = true;
                    } else {
                        save_button.setVisibility(View.GONE);
                        menu = false;
                        // Returning to the Kit tab re-initialises it each time it becomes
                        // selected.
                        if (tab instanceof Kit)
                            Kit.init();
                    }
                }
                // Makes the framework call onPrepareOptionsMenu again, so the enabled items follow
                // the new value of menu.
                invalidateOptionsMenu();
                current_tab_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        tab_holder.addOnPageChangeListener(pageChangeListener);

        // The core calls these methods from whichever thread drives it, Run or Load's
        // doInBackground. Callbacks that touch views post to the UI thread; onUpdate and
        // onUpdateAddress run on the calling thread.
        core = new Core() {
            @Override
            public void onStateChange(final State state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setStatus(state);
                    }
                });
            }

            @Override
            public void onUpdateMemory(final int address, final int data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memory.updateData(address, data);
                        // Unqualified state resolves to the inherited field that other code
                        // reaches as Core.state, so the status panel shows the current registers
                        // after each memory write.
                        status.setStatus(state);
                    }
                });
            }

            @Override
            public void onUpdate(int status_type, String... params) {
                // Paces the run. Updates sleep execution_speed*100-60 ms (speed 2 gives 140 ms),
                // except execution-type updates in silent mode, which sleep 5 ms. Non-execution
                // updates get the full delay even in silent mode.
                try {
                    // type 5 carries the T-state count of a machine cycle
                    if (!(status_type == Core.EXECUTION & !log_update))
                        Thread.sleep(StatusManeger.execution_speed * 100 - 60);
                    else
                        Thread.sleep(5);
                    // T-states are added up even in silent mode, so the finish message still
                    // reports the total.
                    if (status_type == Core.EXECUTION)
                        state.T_STATE += Integer.parseInt(params[0]);
                    // In silent mode execution-type updates are not logged; every other type is.
                    if (!(status_type == Core.EXECUTION & !log_update))
                        status.addLog(status_type, state.getTrace(), params);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPortSend(final int port, final int data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        io_device.setPort(port, data);
                    }
                });
            }

            @Override
            public int onPortReceive(final int port) {
                // Port values must be read from the I/O panel on the UI thread. The core thread
                // posts the read and spins on waiting until the runnable has stored value. If this
                // is called on the UI thread itself, runOnUiThread runs the runnable at once and
                // the loop ends immediately.
                final boolean[] waiting = {true};
                final int[] value = new int[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        value[0] = io_device.getPort(port);
                        waiting[0] = false;
                    }
                });
                while (waiting[0])
                    Log.d("IDEAct", "in loop");
                return value[0];
            }

            @Override
            public void onSerialSend(final boolean bit) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        io_device.setSerial(bit);
                    }
                });
            }

            @Override
            public boolean onSerialReceive() {
                // Works the same way as onPortReceive, but for the single serial input bit.
                final boolean[] waiting = {true};
                final boolean[] value = {false};
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        value[0] = io_device.getSerial();
                        waiting[0] = false;
                    }
                });
                while (waiting[0])
                    Log.d("IDEAct", "in while");
                return value[0];
            }

            // Tells the I/O panel to clear the interrupt line with that number once the core has
            // taken it.
            @Override
            public void onInterrupt(final int intr_no) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        io_device.clearInterrupt(intr_no);
                    }
                });
            }

            @Override
            public void onUpdateAddress(int addressing_type, int addressing_num1, int addressing_num2) {
                // Runs on the core's thread without posting to the UI thread.
                status.updateAddress(addressing_type, addressing_num1, addressing_num2);
            }
        };

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tab tab = tab_adapter.get(current_tab_position);

                if (tab != null) {

                    // Gives 1 when write-storage permission is granted and 0 when it is not.
                    int permission = ActivityCompat.checkSelfPermission(IDEActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ? 0 : 1;

                    if (tab instanceof IDE) {
                        // Without permission on API 23 and up, the request uses code 123 and
                        // stores action=save for onRequestPermissionsResult to repeat. Below API
                        // 23 without permission, the click does nothing.
                        if (permission != 0) {
                            ((IDE) tab).save();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(strings, 123);
                            action = save;
                        }
                    }
                }
            }
        });

        // Chains onto the previous default handler: editor tabs are saved first, then the earlier
        // handler still gets the exception. Each onCreate wraps whatever handler is installed at
        // that moment.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, Throwable ex) {
                saveSat();
                if (handler != null)
                    handler.uncaughtException(thread, ex);
            }
        });
        // Saved tabs are restored first. A title from the intent reuses a restored, saved tab of
        // that name or creates a new one at the front. That happens when the intent marks the file
        // as non-empty or nothing was restored. Otherwise a new tab is created only when the "new"
        // extra is set.
        ide = null;
        if (intent != null) {

            // Runs before the title lookup, so restored tabs can be matched by title.
            boolean exist = restoreStat();
            boolean new_f = intent.getBooleanExtra("new", false);

            if (!intent.getBooleanExtra(getString(R.string.is_empty), true) || !exist) {
                String title = getIntent().getStringExtra(getString(R.string.title));
                int i = 0;
                for (Tab tab : tab_adapter.tabs) {
                    if (tab.title.equals(title)) {
                        if (tab instanceof IDE)
                            if (((IDE) tab).is_saved) {
                                ide = ((IDE) tab);
                                // is_modified is read before init(...) and written back after it,
                                // so the reused tab keeps its modified flag whatever init sets.
                                boolean modified = ide.is_modified;
                                ide.init(getIntent());
                                ide.is_modified = modified;
                                // i counts tabs in list order, which relies on tab_adapter.tabs
                                // matching pager positions.
                                tab_holder.setCurrentItem(i);
                                break;
                            }
                    }
                    i++;
                }
                // Reached when no restored tab matched the title, or when the match was not saved.
                if (ide == null) {
                    ide = new IDE(this, title);
                    ide.init(getIntent());
                    tab_adapter.add(0, ide);
                }
            } else if (new_f) {
                ide = new IDE(this, getIntent().getStringExtra(getString(R.string.title)));
                ide.init(getIntent());
                tab_adapter.add(0, ide);
            }
        }
    }

    /**
     * Collects each editor tab's IDEStat, skipping nulls, and writes them as one array. Any
     * exception is swallowed, so onDestroy, Load and the crash handler never fail here.
     */
    public void saveSat() {
        Log.d("8085_stat", "Saving stats...");
        try {
            ArrayList<IDEStat> v = new ArrayList<>();
            for (Tab tab : tab_adapter.tabs) {
                if (tab instanceof IDE) {
                    IDEStat stat = ((IDE) tab).getStat();
                    if (stat != null)
                        v.add(stat);
                }
            }
            // Stored in reverse order because restoreStat inserts each one at index 0. Tabs A,B
            // are stored as [B,A]; restoring adds B at 0, then A at 0, which gives A,B again.
            Object obj[] = new Object[v.size()];
            for (int i = 0, j = v.size() - 1; i < v.size(); i++, j--)
                obj[i] = v.get(j);
            IDEStat.write(obj);

        } catch (Exception e) {

        }
    }

    /**
     * Builds one editor tab per saved IDEStat at the front of the pager. It returns true only if
     * the stored array had at least one entry. A missing or unreadable store, a null result or a
     * bad cast all end in the catch and return false.
     */
    public boolean restoreStat() {
        boolean restored = false;
        try {

            Object obj[] = (Object[]) IDEStat.read();

            for (Object object : obj) {
                IDEStat stat = (IDEStat) object;
                IDE ide = new IDE(this, stat.saved_name);
                ide.setStat(stat);
                tab_adapter.add(0, ide);
            }
            restored = obj.length > 0;
        } catch (Exception ex) {

        }
        return restored;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before saving so that a Run loop still in progress leaves at its next check.
        CANCEL = true;
        saveSat();
    }


    /**
     * Key views are forwarded only to the selected editor tab; on Kit or Display they are ignored.
     */
    public void onKey(View view) {
        Tab tab = tab_adapter.get(current_tab_position);

        if (tab != null)
            if (tab instanceof IDE)
                ((IDE) tab).onKey(view);
    }

    public void setPageTitle(int position, String title) {
        Tab tab = tab_adapter.get(position);
        if (tab != null) {
            tab.title = title;
        }
        // Refreshes the adapter even when position has no tab, in which case nothing changes.
        tab_adapter.notifyDataSetChanged();
    }


    public interface OnBackButtonListener {
        public boolean onBackButtonClick();
    }

    /**
     * With a drawer open, Back is only tracked and consumed here, so the closing happens in
     * onKeyUp. drawer3 is unlocked first, because onKeyUp closes only unlocked drawers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer1.hasVisibleDrawer()) {
                event.startTracking();
                return true;
            }
            if (drawer2.hasVisibleDrawer()) {
                event.startTracking();
                return true;
            }
            if (drawer3.hasVisibleDrawer()) {
                drawer3.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                event.startTracking();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the first open, unlocked drawer, in the order drawer1, drawer2, drawer3.
        // With none open it moves one page left. On the first page, a second press within 1000 ms
        // passes to super, whose default finishes the activity. Presses at 0 and 700 ms exit; at 0
        // and 1500 ms the second press only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View drawerView1 = drawer1.findVisibleDrawer();
            View drawerView2 = drawer2.findVisibleDrawer();
            View drawerView3 = drawer3.findVisibleDrawer();
            if (drawerView1 != null && drawer1.getDrawerLockMode(drawerView1) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawer1.closeDrawers();
                return true;
            }
            if (drawerView2 != null && drawer2.getDrawerLockMode(drawerView2) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawer2.closeDrawers();
                return true;
            }
            if (drawerView3 != null && drawer3.getDrawerLockMode(drawerView3) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawer3.closeDrawers();
                return true;
            }

            if (current_tab_position > 0) {
                tab_holder.setCurrentItem(current_tab_position - 1, true);
            } else {
                t2 = System.currentTimeMillis();
                if (t2 - t1 < 1000)
                    return super.onKeyUp(keyCode, event);
                Toast.makeText(this, "Press 'Back' again to exit", Toast.LENGTH_SHORT).show();
                t1 = t2;
            }
            // Returning false after a page change or toast lets the event go unconsumed.
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }


    //Kit Controls

    public void onInputNumber(View view) {
        keyPressVibrate();
        Button button = (Button) view;
        // The button's own label is the digit passed to the Kit.
        Kit.numberInput(button.getText().toString());
    }

    public void onNext(View view) {
        keyPressVibrate();
        Kit.nextData();
    }

    public void onPrev(View view) {
        keyPressVibrate();
        Kit.prevData();
    }

    public void onExam(View view) {
        keyPressVibrate();
        Kit.setExam();
    }

    public void onGo(View view) {
        keyPressVibrate();
        Kit.setGo();
    }

    public void onReset(View view) {
        keyPressVibrate();
        // Resets the core state and its error record, then redraws the status panel directly,
        // since this runs on the UI thread.
        Core.state.initState();
        core.initError();
        status.setStatus(Core.state);
    }

    /**
     * Runs without step logging or the full speed delay; onRun below runs with both. Both need a
     * go address set on the Kit first.
     */
    public void onExecute(View view) {
        keyPressVibrate();
        if (Kit.is_goto)
            runSilent(Kit.getGoAddress());
        else
            Toast.makeText(this, "Please set Go Address First", Toast.LENGTH_SHORT).show();
    }

    public void onRun(View view) {
        keyPressVibrate();
        if (Kit.is_goto)
            run(Kit.getGoAddress());
        else
            Toast.makeText(this, "Please set Go Address First", Toast.LENGTH_SHORT).show();
    }

    /**
     * Prepares single-stepping: run state and the status panel are reset, then a long vibration
     * confirms it.
     */
    public void initStep() {
        Core.state.initRun();
        status.initStep();
        vibrateLong();
    }

    public void onStep(View view) {
        keyPressVibrate();
        if (Kit.is_goto) {
            drawer3.openDrawer(Gravity.TOP);
            // The program counter starts at the Kit's go address, and the memory list highlights
            // that address.
            Core.state.pc(Kit.getGoAddress());
            MemoryManager.selectMemory(Kit.getGoAddress());
            initStep();
        } else
            Toast.makeText(this, "Please set Go Address First", Toast.LENGTH_SHORT).show();
    }

    public void onState(View view) {
        keyPressVibrate();
        drawer3.openDrawer(Gravity.TOP);

    }

    /**
     * Advances one instruction. If the status panel can replay a step already recorded
     * (checkForward1), it does that; otherwise the core executes one. A false result means the
     * program ended, so the run is closed and logged as an error or a finish with the T-state
     * total.
     */
    public void step() {
        keyPressVibrate();
        if (!(status.checkForward1() ? status.forwardExec() : core.executeStep())) {
            status.initLoad();
            FINISH = true;
            // Clears pause, so a Run loop that is paused can reach its FINISH check.
            resume();
            // Called without a null check, so on_cancel must already be set when a step ends the
            // program.
            on_cancel.onCancel();
            if (ErrorHandler.isError()) {
                status.finishRun();
                status.addLog(Core.ERROR, null, "Execution terminated at " + converter.int2str(Core.state.pc(), 4) + " with some Error!", Util.time());
                Toast.makeText(this, "Execution terminated at " + converter.int2str(Core.state.pc(), 4) + " with some Error!", Toast.LENGTH_SHORT).show();
            } else {
                status.finishRun();
                status.addLog(Core.LOG, null, "Execution Finished. T=" + Core.state.T_STATE, Util.time());
                Toast.makeText(this, "Execution finished T=" + Core.state.T_STATE, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Moves the memory highlight to the next instruction's address.
            MemoryManager.selectMemory(Core.state.pc());
        }
    }

    /**
     * Logged run from address. The status drawer opens even when a run is already in progress, so
     * the user sees it.
     */
    public void run(int address) {
        if (is_executing) {
            drawer3.openDrawer(Gravity.TOP);
            Toast.makeText(this, "Already Running!", Toast.LENGTH_SHORT).show();
            return;
        }
        drawer3.openDrawer(Gravity.TOP);
        Core.state.pc(address);

        // Turns on full logging and pacing in onUpdate for this run.
        log_update = true;
        new Run().execute();
    }

    public void runSilent(int address) {
        if (is_executing) {
            Toast.makeText(this, "Already Running!", Toast.LENGTH_SHORT).show();
            return;
        }
        Core.state.pc(address);
        // Silent run: onUpdate skips execution logs and uses the short sleep, and the status
        // drawer stays as it is.
        log_update = false;
        new Run().execute();
    }

    /**
     * Runs the core until it stops. onPreExecute and onPostExecute run on the UI thread, and the
     * stepping loop runs in doInBackground. skip lets a second start exit without touching the
     * shared state.
     */
    private class Run extends AsyncTask<Void, Object, Void> {

        boolean skip = false, fresh_run = false;

        @Override
        protected void onPreExecute() {
            skip = false;
            if (is_executing) {
                Toast.makeText(IDEActivity.this, "Already Running!", Toast.LENGTH_SHORT).show();
                skip = true;
                return;
            }
            // Run state and errors are reset before the start address is logged, so the log shows
            // the pc set by run or runSilent.
            Core.state.initRun();
            ErrorHandler.reset();
            status.initRun();
            status.addLog(Core.LOG, null, "Execution started from " + converter.int2str(Core.state.pc(), 4), Util.time());
            Toast.makeText(IDEActivity.this, "Execution started from " + converter.int2str(Core.state.pc(), 4), Toast.LENGTH_SHORT).show();
            is_executing = true;
            skip = false;
            pause = false;
            fresh_run = true;
            vibrateShort();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (skip)
                return null;

            // Each pass takes one step, then waits out any pause. The loop ends when a step
            // returns false, or when CANCEL or FINISH is set.
            while (true) {
                // fresh_run forces the first pass to execute on the core. Later passes replay
                // recorded steps through status.forwardExec on the UI thread while checkForward2
                // allows it.
                if (status.checkForward2() && !fresh_run) {
                    final boolean[] running = {true};
                    final boolean[] forwarded = {false};
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            forwarded[0] = status.forwardExec();
                            running[0] = false;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Gives the replayed step the same speed delay as a real one.
                    try {
                        Thread.sleep(StatusManeger.execution_speed * 100 - 60);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Waits until the UI runnable has stored forwarded. A false result ends the
                    // run.
                    while (running[0])
                        Log.d("8085", "waiting...");
                    if (!forwarded[0])
                        break;
                } else if (!core.executeStep())
                    break;
                else
                    fresh_run = false;
                // While paused, the loop polls every 10 ms until resume, cancel or finish.
                while ((pause & !CANCEL & !FINISH)) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("8085_pause", "paused...");
                }
                // CANCEL is left set here.
                if (CANCEL || FINISH)
                    break;

            }
            return null;
        }

        /**
         * Reports in priority order: user cancel, then core error, then normal finish. log_update
         * is restored so later updates log again.
         */
        @Override
        protected void onPostExecute(Void s) {
            if (skip)
                return;
            log_update = true;
            is_executing = false;
            core.updateState();

            if (CANCEL) {
                status.addLog(Core.ERROR, null, "Execution Terminated by user...", Util.time());
                Toast.makeText(IDEActivity.this, "Execution Terminated by user...", Toast.LENGTH_SHORT).show();
            } else if (ErrorHandler.isError()) {
                status.addLog(Core.ERROR, null, "Execution terminated at " + converter.int2str(Core.state.pc(), 4) + " with some Error!", Util.time());
                Toast.makeText(IDEActivity.this, "Execution terminated at " + converter.int2str(Core.state.pc(), 4) + " with some Error!", Toast.LENGTH_SHORT).show();
            } else {
                status.addLog(Core.LOG, null, "Execution Finished. T=" + Core.state.T_STATE, Util.time());
                Toast.makeText(IDEActivity.this, "Execution finished T=" + Core.state.T_STATE, Toast.LENGTH_SHORT).show();
            }
            status.finishRun();
            vibrateLong();
        }
    }


    /**
     * job runs only after assembling succeeds.
     */
    public void load(LineText source, int l_address, OnLoadFinish job) {
        new Load(source, l_address, job).execute();
    }

    private class Load extends AsyncTask<Void, Void, Void> {

        String falseData = "", data = "";
        Editable source;
        int loadAddress = 0;
        boolean skip;
        OnLoadFinish job;

        /**
         * The constructor runs on the caller's thread, normally the UI thread, so the guard and
         * the text snapshot happen before the background assemble starts. saveSat stores the
         * editor tabs before the core starts work.
         */
        Load(LineText source, int loadAddress, OnLoadFinish job) {
            this.job = job;
            Log.d("IDEAct", is_executing + "");
            skip = false;
            if (is_executing) {
                skip = true;
                drawer3.openDrawer(Gravity.TOP);
                Toast.makeText(IDEActivity.this, "Already Running!", Toast.LENGTH_SHORT).show();

                return;
            }
            is_executing = true;
            drawer3.openDrawer(Gravity.TOP);
            status.initLoad();
            this.loadAddress = loadAddress;
            // The editor text is copied to a String here, so doInBackground never reads the view.
            data = (this.source = source.getText()).toString();
            falseData = source.getWrapText();
            status.addLog(Core.LOG, null, "Assembling Started...", Util.time());
            vibrateShort();
            saveSat();

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (skip)
                return null;
            // Assembles both the plain text and the wrapped text into memory starting at
            // loadAddress.
            core.load(data, falseData, loadAddress);

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (skip)
                return;
            is_executing = false;
            // Redraws the memory list so the newly loaded bytes show.
            memory.recyclerView.getAdapter().notifyDataSetChanged();

            // A cancel during assembling is consumed here, which clears CANCEL for the next run.
            if (CANCEL) {
                CANCEL = false;
                status.addLog(Core.ERROR, null, "Assembling Terminated!", Util.time());
            } else
                status.addLog(Core.LOG, null, "Assembling Finished", Util.time());
            status.finishRun();
            vibrateLong();
            // IDE.LOAD records the result for other code: ERROR on failure and LOADED otherwise.
            if (ErrorHandler.isError())
                IDE.LOAD = IDE.ERROR;
            else
                IDE.LOAD = IDE.LOADED;
            if (!ErrorHandler.isError()) {
                if (job != null)
                    job.execute();
                // Remembers where the program was loaded as the status panel's run address.
                StatusManeger.run_address = loadAddress;

            }

        }

    }

    public interface OnLoadFinish {
        public void execute();
    }

    /**
     * Only sets the flag; Run's background loop sees it before its next step.
     */
    public void pause() {
        pause = true;
    }

    public void resume() {
        pause = false;
    }

    //Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Indices refer to item order in R.menu.options. Those three items are enabled only while
        // an editor tab is selected.
        menu.getItem(2).setEnabled(this.menu);
        menu.getItem(3).setEnabled(this.menu);
        menu.getItem(5).setEnabled(this.menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Tab tab = tab_adapter.get(current_tab_position);
        if (tab != null) {
            // Gives 1 when write-storage permission is granted and 0 when it is not, the same as
            // the save button.
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ? 0 : 1;

            if (id == R.id.new_file) {
                if (tab instanceof IDE) {
                    ((IDE) tab).createFile();
                }
                return true;
            } else if (id == R.id.open_file) {
                if (tab instanceof IDE) {
                    if (permission != 0) {
                        ((IDE) tab).open();
                    } else {
                        Toast.makeText(this, "Please grant permission for opening file", Toast.LENGTH_LONG).show();
                        // Only API 23 and up can ask at runtime. action records the request so the
                        // open is repeated once permission is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(strings, 123);
                            action = open;
                        }
                    }
                }
                return true;
            } else if (id == R.id.save) {
                if (tab instanceof IDE) {
                    if (permission != 0) {
                        ((IDE) tab).save();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(strings, 123);
                        action = save;
                    }
                }
                return true;
            } else if (id == R.id.save_file) {
                if (tab instanceof IDE) {
                    if (permission != 0) {
                        ((IDE) tab).saveAs();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(strings, 123);
                        action = save_as;
                    }
                }
                return true;
            } else if (id == R.id.new_tab) {
                addTab("New file");
                return true;
            } else if (id == R.id.close_tab) {
                if (tab instanceof IDE) {
                    // Two fixed tabs plus at least two editors are needed, so closing one still
                    // leaves an editor.
                    if (tab_adapter.getCount() > 3) {
                        ((IDE) tab).closeTab();
                    } else
                        Toast.makeText(this, "This is last Tab.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "This tab can not be closed.", Toast.LENGTH_SHORT).show();
                return true;
            } else if (id == R.id.exit) {
                // Exit asks the editor tab on screen (from Kit or Display, the editor whose view was
                // built last) and happens only when it agrees.
                if (backButtonListener != null) {
                    // Exit also falls through to super.onOptionsItemSelected below. Nothing
                    // happens while no back listener is set.
                    if (tab instanceof IDE ? ((IDE) tab).onBackButton() : backButtonListener.onBackButtonClick())
                        finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setHeading(String value) {
        heading.setText(value);
    }

    /**
     * Set through setBackButtonListener. The exit menu item consults it when an editor tab is not
     * selected.
     */
    OnBackButtonListener backButtonListener;

    public void setBackButtonListener(OnBackButtonListener listener) {
        this.backButtonListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 123. A denial, an empty result or any other code shows the
        // toast.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Tab tab = tab_adapter.get(current_tab_position);
            if (tab instanceof IDE) {
                // Path setup runs first, then the file operation saved in action is repeated on
                // the selected editor tab.
                MainActivity.initPath(this);
                if (action == open) {
                    ((IDE) tab).open();
                } else if (action == save) {
                    ((IDE) tab).save();

                } else if (action == save_as) {
                    ((IDE) tab).saveAs();
                }
            }
        } else
            Toast.makeText(this, "You have to allow Permission", Toast.LENGTH_LONG).show();
    }

    /**
     * Called when a stepped run ends and when the user confirms a cancel.
     */
    public OnCancel on_cancel;

    public void cancel() {
        final Popup cancel_popup = new Popup(this);
        cancel_popup.setTitle("Do you want to terminate?");
        cancel_popup.setActionCancel("No", cancel_popup.CANCEL_DEFAULT);
        cancel_popup.setActionOk("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume comes first so a paused Run loop wakes up. CANCEL then makes it break at
                // its next check.
                resume();
                on_cancel.onCancel();
                CANCEL = true;
                cancel_popup.dismiss();
            }
        });
        cancel_popup.show();

    }

    // Vibrations

    public static void vibrateLong() {
        // 100 ms. It depends on the static vibrator that onCreate sets.
        if (vibration)
            vibrator.vibrate(100);
    }

    /**
     * 50 ms. Used for key presses and for the start of a run or an assemble.
     */
    public static void vibrateShort() {
        if (vibration)
            vibrator.vibrate(50);
    }

    public static void keyPressVibrate() {
        vibrateShort();
    }


    // Tab Functions

    public void closeTab() {
        try {
            // A count above 3 means at least two editors sit beside Kit and Display. Exceptions
            // from paging or removal are swallowed.
            if (tab_adapter.getCount() > 3) {
                Tab tab = tab_adapter.get(current_tab_position);
                if (tab != null && tab instanceof IDE) {
                    // The pager switches to a neighbouring page, which moves
                    // current_tab_position, before the closed tab is removed.
                    if (current_tab_position > 0) {
                        tab_holder.setCurrentItem(current_tab_position - 1, true);
                        tab_adapter.remove(tab);
                    } else if (current_tab_position == 0) {
                        tab_holder.setCurrentItem(1, true);
                        tab_adapter.remove(tab);
                    } else
                        Toast.makeText(this, "This tab can not be closed", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With too few tabs, position 0 (an editor) is reported as the last tab; other
                // positions get the not-closable message.
                if (current_tab_position == 0)
                    Toast.makeText(this, "This is last Tab", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "This Tab can not be closed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    public void addTab(String title) {
        try {
            IDE ide = new IDE(this, title);
            ide.init();
            Tab tab = tab_adapter.get(current_tab_position);
            if (tab != null) {
                // The new tab goes just after the selected editor. From Kit or Display it goes at
                // count-2, just before the two fixed tabs. With [A, Kit, Display] and Kit
                // selected, 3-2 gives 1, so the list becomes [A, new, Kit, Display].
                int position = current_tab_position + 1;
                if (!(tab instanceof IDE))
                    position = tab_adapter.getCount() - 2;
                tab_adapter.add(position, ide);
                tab_holder.setCurrentItem(position, true);
            } else {
                Toast.makeText(this, "Tab is null", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Redraws the memory list from the adapter's current data; drawer1's listener calls it when
     * the memory drawer opens.
     */
    public void refreshMemory() {
        memory.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
