/*
 * Drives a memory-mapped pixel display and a sixteen-key keypad for the simulated processor
 * reached through activity.core. init wires the layout and a full-screen settings dialog, loads
 * saved settings into fields with readConfig, and copies them into the dialog with setConfig. A
 * background thread wakes every 100 ms and posts update to the UI thread, which turns 32 memory
 * bytes into pixel flags on the DisplayView. Each keypad button can raise an interrupt and then
 * writes its configured byte to the configured port. Saving runs saveConfig and then readConfig,
 * so the fields that the keys and update read only change after a save that parses.
 */
package com.talrovik.mp_8085.functions;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.talrovik.mp_8085.BasicView.DisplayView;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;

/**
 * The listeners, update and the settings methods run on the UI thread; the refresh thread reads
 * only stop and posts work back to the UI thread.
 */
public class Display extends Tab {

    /**
     * Target of update: its pixel array receives eight flags per memory byte, and its dir flag is
     * set from the saved direction.
     */
    DisplayView displayView;
    /**
     * Built fresh in each init call and only shown by the fab; onDestroy dismisses it so the
     * dialog is not left open after the tab goes away.
     */
    Dialog config;
    Thread thread;
    FloatingActionButton save, fab;
    Button
            keyButton0, keyButton1, keyButton2, keyButton3,
            keyButton4, keyButton5, keyButton6, keyButton7,
            keyButton8, keyButton9, keyButtonA, keyButtonB,
            keyButtonC, keyButtonD, keyButtonE, keyButtonF;
    /**
     * Set by read when any field fails to parse; saveConfig clears it first and checks it once all
     * fields have been read.
     */
    boolean error;
    /**
     * Written on the UI thread in onDestroy and read by the refresh thread's loop, so volatile
     * makes sure the loop sees the change and ends.
     */
    volatile boolean stop = false;
    EditText dis_addr, key_port, keyInput0, keyInput1, keyInput2, keyInput3,
            keyInput4, keyInput5, keyInput6, keyInput7,
            keyInput8, keyInput9, keyInputA, keyInputB,
            keyInputC, keyInputD, keyInputE, keyInputF;
    CheckBox rst5, rst6, rst7, rtl, ltr, intr;
    Switch key_en, dis_en;
    /**
     * d_addr is the first of the 32 displayed bytes, k_port is the port that key presses write,
     * and keyValue0 to keyValueF are the bytes each key writes; readConfig replaces all of these
     * initial values.
     */
    int
            d_addr = 0x8000,
            k_port = 80,
            keyValue0, keyValue1, keyValue2, keyValue3,
            keyValue4, keyValue5, keyValue6, keyValue7,
            keyValue8, keyValue9, keyValueA, keyValueB,
            keyValueC, keyValueD, keyValueE, keyValueF;
    /**
     * Copies of the saved switches: display on, keys on, raise an interrupt on key press, bit
     * direction, and which of the three interrupt lines is chosen.
     */
    boolean
            k_en, d_en, k_int, dir,
            rst5Enabled, rst6Enabled, rst7Enabled;

    /**
     * Leaves activity unset; onCreateView reads it back from getActivity, so this path works too.
     */
    public Display() {
    }

    public Display(IDEActivity activity, String s) {
        super(activity, s);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the host here because the no-argument constructor does not set it, and every
        // later method relies on it.
        activity = (IDEActivity) getActivity();
        final View view = inflater.inflate(R.layout.display, container, false);
        d("display init");
        // Before layout this height is usually 0; the posted Runnable below runs later on the UI
        // thread and logs the measured size.
        d(view.getHeight());
        view.post(new Runnable() {
            @Override
            public void run() {
                d(view.getWidth() + " " + view.getHeight());
            }
        });
        // Any exception thrown by init is ignored, so the inflated layout is returned even if
        // wiring stops partway.
        try {
            init(view);
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop after its current sleep; the thread is not interrupted, so it may
        // post one more update.
        stop = true;
        if (config != null) config.dismiss();
    }

    public void init(final View view) {
        fab = view.findViewById(R.id.config);
        displayView = view.findViewById(R.id.display);
        // The dialog's views are looked up on the dialog itself, not on the tab view, because they
        // live in a separate layout.
        config = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        config.setContentView(R.layout.display_config);
        // Config
        dis_addr = config.findViewById(R.id.dis_addr);
        key_port = config.findViewById(R.id.key_port);
        dis_en = config.findViewById(R.id.display_en);
        key_en = config.findViewById(R.id.key_en);
        intr = config.findViewById(R.id.intr);
        rst5 = config.findViewById(R.id.rst5);
        rst6 = config.findViewById(R.id.rst6);
        rst7 = config.findViewById(R.id.rst7);
        rtl = config.findViewById(R.id.rtl);
        ltr = config.findViewById(R.id.ltr);
        keyInput0 = config.findViewById(R.id.k0);
        keyInput1 = config.findViewById(R.id.k1);
        keyInput2 = config.findViewById(R.id.k2);
        keyInput3 = config.findViewById(R.id.k3);
        keyInput4 = config.findViewById(R.id.k4);
        keyInput5 = config.findViewById(R.id.k5);
        keyInput6 = config.findViewById(R.id.k6);
        keyInput7 = config.findViewById(R.id.k7);
        keyInput8 = config.findViewById(R.id.k8);
        keyInput9 = config.findViewById(R.id.k9);
        keyInputA = config.findViewById(R.id.ka);
        keyInputB = config.findViewById(R.id.kb);
        keyInputC = config.findViewById(R.id.kc);
        keyInputD = config.findViewById(R.id.kd);
        keyInputE = config.findViewById(R.id.ke);
        keyInputF = config.findViewById(R.id.kf);
        save = config.findViewById(R.id.save);
        // The address field keeps at most four hex digits and every port and key field at most
        // two; see inputSet for how extra characters are dropped.
        inputSet(dis_addr, 4);
        inputSet(key_port, 2);
        inputSet(keyInput0, 2);
        inputSet(keyInput1, 2);
        inputSet(keyInput2, 2);
        inputSet(keyInput3, 2);
        inputSet(keyInput4, 2);
        inputSet(keyInput5, 2);
        inputSet(keyInput6, 2);
        inputSet(keyInput7, 2);
        inputSet(keyInput8, 2);
        inputSet(keyInput9, 2);
        inputSet(keyInputA, 2);
        inputSet(keyInputB, 2);
        inputSet(keyInputC, 2);
        inputSet(keyInputD, 2);
        inputSet(keyInputE, 2);
        inputSet(keyInputF, 2);
        //assign buttons
        keyButton0 = view.findViewById(R.id.b0);
        keyButton1 = view.findViewById(R.id.b1);
        keyButton2 = view.findViewById(R.id.b2);
        keyButton3 = view.findViewById(R.id.b3);
        keyButton4 = view.findViewById(R.id.b4);
        keyButton5 = view.findViewById(R.id.b5);
        keyButton6 = view.findViewById(R.id.b6);
        keyButton7 = view.findViewById(R.id.b7);
        keyButton8 = view.findViewById(R.id.b8);
        keyButton9 = view.findViewById(R.id.b9);
        keyButtonA = view.findViewById(R.id.ba);
        keyButtonB = view.findViewById(R.id.bb);
        keyButtonC = view.findViewById(R.id.bc);
        keyButtonD = view.findViewById(R.id.bd);
        keyButtonE = view.findViewById(R.id.be);
        keyButtonF = view.findViewById(R.id.bf);
        // Listeners go on first; readConfig must follow the displayView lookup because it writes
        // displayView.dir, and setConfig must follow readConfig so the dialog shows the loaded
        // values.
        setKey();
        readConfig();
        setConfig();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // readConfig runs only after a save that passes, so the keys and the display pick
                // up the new values at once; on a failed save the dialog stays open.
                if (saveConfig()) {
                    readConfig();
                    Toast.makeText(activity, "Config saved", Toast.LENGTH_SHORT).show();
                    config.dismiss();
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.show();
            }
        });
        // Cleared before the thread starts, so a second init call gets a refresh loop that runs.
        stop = false;
        // These three listeners make the interrupt checkboxes act as one choice: a click checks
        // the pressed box and clears the other two.
        rst5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rst5.setChecked(true);
                rst6.setChecked(false);
                rst7.setChecked(false);
            }
        });
        rst6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rst5.setChecked(false);
                rst6.setChecked(true);
                rst7.setChecked(false);
            }
        });
        rst7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rst5.setChecked(false);
                rst6.setChecked(false);
                rst7.setChecked(true);
            }
        });
        // Direction uses the same pattern with two boxes; only rtl is saved, and ltr is shown as
        // its opposite.
        rtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rtl.setChecked(true);
                ltr.setChecked(false);
            }
        });
        ltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ltr.setChecked(true);
                rtl.setChecked(false);
            }
        });
        // Refresh loop: it sleeps 100 ms and then posts update, about ten screen refreshes a
        // second, until stop is set.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stop) {
                    try {
                        d("Running...");
                        Thread.sleep(100);
                        // update touches the view and its pixel array, so it runs on the UI thread
                        // rather than on this worker thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                d("ui thread...");
                                update();
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged and the loop goes on; only the stop flag
                        // ends it.
                        d("error...");
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public int getTabType() {
        return NON_IDE;
    }

    /**
     * Reads 32 bytes from d_addr onward and spreads each byte's bits over eight pixel slots, 256
     * in all, then redraws.
     */
    public void update() {
        // With the display switched off the pixels keep their last values and no memory is read.
        if (displayView != null && d_en) {
            try {
                int a = 0;
                // Index a runs 0 to 31 while i walks the addresses; with d_addr 0x8000, the byte
                // at 0x8003 fills pixel slots 24 to 31.
                for (int i = d_addr; i < d_addr + 32; i++, a++) {
                    int value = activity.core.state.memory(i);
                    d(Integer.toHexString(value));
                    d(Integer.toHexString(i));
                    // With dir set, bit 7 goes to the first slot of the group; for a byte 0x01
                    // only pixel a*8+7 is lit, while the other branch lights pixel a*8.
                    if (dir) {
                        displayView.pixel[a * 8] = (value & 0x80) == 0x80;
                        displayView.pixel[a * 8 + 1] = (value & 0x40) == 0x40;
                        displayView.pixel[a * 8 + 2] = (value & 0x20) == 0x20;
                        displayView.pixel[a * 8 + 3] = (value & 0x10) == 0x10;
                        displayView.pixel[a * 8 + 4] = (value & 0x08) == 0x08;
                        displayView.pixel[a * 8 + 5] = (value & 0x04) == 0x04;
                        displayView.pixel[a * 8 + 6] = (value & 0x02) == 0x02;
                        displayView.pixel[a * 8 + 7] = (value & 0x01) == 0x01;
                    } else {
                        // Reverse order: bit 0 goes to the first slot and bit 7 to the last.
                        displayView.pixel[a * 8] = (value & 0x01) == 0x01;
                        displayView.pixel[a * 8 + 1] = (value & 0x02) == 0x02;
                        displayView.pixel[a * 8 + 2] = (value & 0x04) == 0x04;
                        displayView.pixel[a * 8 + 3] = (value & 0x08) == 0x08;
                        displayView.pixel[a * 8 + 4] = (value & 0x10) == 0x10;
                        displayView.pixel[a * 8 + 5] = (value & 0x20) == 0x20;
                        displayView.pixel[a * 8 + 6] = (value & 0x40) == 0x40;
                        displayView.pixel[a * 8 + 7] = (value & 0x80) == 0x80;
                    }
                }
                // Redraws once per call, after all 32 bytes are written; any exception inside the
                // loop is logged and skips the redraw.
                displayView.invalidate();
            } catch (Exception e) {
                d(e.getMessage());
            }
        }
    }

    /**
     * Logs through toString under a fixed tag; a null argument throws NullPointerException here.
     */
    public static void d(Object o) {
        Log.d("8085_display", o.toString());
    }

    /**
     * All sixteen listeners follow one pattern and differ only in the keyValue field that they
     * write.
     */
    public void setKey() {
        keyButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With keys turned off a press does nothing: no interrupt and no port write.
                if (k_en) {
                    if (k_int) {
                        // Exactly one interrupt is raised per press, chosen in the order rst7,
                        // rst6, rst5; rst7Enabled passes 1, rst6Enabled 2 and rst5Enabled 3. If
                        // none is set, the press still writes the port but raises nothing.
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    // The port is written after the interrupt request, and keyValue0 and k_port
                    // are read at the time of the press, so a save takes effect on the next press.
                    activity.core.state.setPort(k_port, keyValue0);
                }
            }
        });
        keyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue1);
                }
            }
        });
        keyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue2);
                }
            }
        });
        keyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue3);
                }
            }
        });
        keyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue4);
                }
            }
        });
        keyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue5);
                }
            }
        });
        keyButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue6);
                }
            }
        });
        keyButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue7);
                }
            }
        });
        keyButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue8);
                }
            }
        });
        keyButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValue9);
                }
            }
        });
        keyButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueA);
                }
            }
        });
        keyButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueB);
                }
            }
        });
        keyButtonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueC);
                }
            }
        });
        keyButtonD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueD);
                }
            }
        });
        keyButtonE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueE);
                }
            }
        });
        // Last key of the pad; like the others, it writes keyValueF to k_port.
        keyButtonF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (k_en) {
                    if (k_int) {
                        if (rst7Enabled) {
                            activity.core.interrupt(1, true);
                        } else if (rst6Enabled) {
                            activity.core.interrupt(2, true);
                        } else if (rst5Enabled) {
                            activity.core.interrupt(3, true);
                        }
                    }
                    activity.core.state.setPort(k_port, keyValueF);
                }
            }
        });
    }

    /**
     * Reloads every field from the default shared preferences; keys that were never saved fall
     * back to the defaults given here.
     */
    public void readConfig() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults: display and keys on, interrupt on, interrupt line rst7, left-to-right bits set
        // by dir true, display at 0x8000, port 0x80, and each key writing its own digit value,
        // such as key A writing 0x0A.
        d_en = SP.getBoolean("dis_en", true);
        k_en = SP.getBoolean("key_en", true);
        rst5Enabled = SP.getBoolean("rst5", false);
        rst6Enabled = SP.getBoolean("rst6", false);
        rst7Enabled = SP.getBoolean("rst7", true);
        k_int = SP.getBoolean("intr", true);
        dir = SP.getBoolean("dir", true);
        // The same saved direction goes to the view's own dir field, so this call needs
        // displayView already set.
        displayView.dir = SP.getBoolean("dir", true);
        // Stored as an int under "dis_add"; saveConfig writes that same key, so the two spellings
        // must match.
        d_addr = SP.getInt("dis_add", 0x8000);
        k_port = SP.getInt("key_port", 0x80);
        keyValue0 = SP.getInt("0", 0x00);
        keyValue1 = SP.getInt("1", 0x01);
        keyValue2 = SP.getInt("2", 0x02);
        keyValue3 = SP.getInt("3", 0x03);
        keyValue4 = SP.getInt("4", 0x04);
        keyValue5 = SP.getInt("5", 0x05);
        keyValue6 = SP.getInt("6", 0x06);
        keyValue7 = SP.getInt("7", 0x07);
        keyValue8 = SP.getInt("8", 0x08);
        keyValue9 = SP.getInt("9", 0x09);
        keyValueA = SP.getInt("a", 0x0A);
        keyValueB = SP.getInt("b", 0x0B);
        keyValueC = SP.getInt("c", 0x0C);
        keyValueD = SP.getInt("d", 0x0D);
        keyValueE = SP.getInt("e", 0x0E);
        keyValueF = SP.getInt("f", 0x0F);
    }

    /**
     * Reads every dialog control into one editor, then applies it only if no field set error; the
     * return value tells the save button whether to close the dialog.
     */
    public boolean saveConfig() {
        error = false;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = SP.edit();
        editor.putBoolean("dis_en", dis_en.isChecked());
        editor.putBoolean("key_en", key_en.isChecked());
        editor.putBoolean("rst5", rst5.isChecked());
        editor.putBoolean("rst6", rst6.isChecked());
        editor.putBoolean("rst7", rst7.isChecked());
        editor.putBoolean("intr", intr.isChecked());
        // Only rtl is stored as "dir"; the ltr box is not saved and is derived again in setConfig.
        editor.putBoolean("dir", rtl.isChecked());
        // This view field changes at once, before the parse check, so it takes the box's state
        // even when the save is refused.
        displayView.dir = rtl.isChecked();
        // A field that fails to parse gives 0 here; nothing is stored in that case because error
        // stops apply.
        editor.putInt("dis_add", read(dis_addr));
        editor.putInt("key_port", read(key_port));
        editor.putInt("0", read(keyInput0));
        editor.putInt("1", read(keyInput1));
        editor.putInt("2", read(keyInput2));
        editor.putInt("3", read(keyInput3));
        editor.putInt("4", read(keyInput4));
        editor.putInt("5", read(keyInput5));
        editor.putInt("6", read(keyInput6));
        editor.putInt("7", read(keyInput7));
        editor.putInt("8", read(keyInput8));
        editor.putInt("9", read(keyInput9));
        editor.putInt("a", read(keyInputA));
        editor.putInt("b", read(keyInputB));
        editor.putInt("c", read(keyInputC));
        editor.putInt("d", read(keyInputD));
        editor.putInt("e", read(keyInputE));
        editor.putInt("f", read(keyInputF));
        // The editor is applied only when every field parsed; otherwise nothing is stored.
        if (!error) editor.apply();
        return !error;
    }

    /**
     * Parses the field as hexadecimal and returns 0 on failure after setting error and showing a
     * toast.
     */
    public int read(EditText editText) {
        if (editText != null) {
            String value = editText.getText().toString();
            try {
                // Base 16, so "1F" gives 31 and "8000" gives 32768; an empty field throws
                // NumberFormatException and counts as an error.
                return Integer.parseInt(value, 16);
            } catch (Exception e) {
                error = true;
                Toast.makeText(activity, "Please check input values", Toast.LENGTH_LONG).show();
            }
        } else {
            // A missing field shows a toast and returns 0 but leaves error unset, so saveConfig
            // can still store 0 for it.
            Toast.makeText(activity, "Unable to save value!", Toast.LENGTH_SHORT).show();
        }
        return 0;
    }

    /**
     * Shows the value as uppercase hex without leading zeros, so 10 appears as "A" and 0x8000 as
     * "8000".
     */
    public void set(EditText editText, int value) {
        if (editText != null)
            editText.setText(Integer.toHexString(value).toUpperCase());
    }

    /**
     * Copies fields into the dialog controls; any exception stops the copy at that point and is
     * ignored.
     */
    public void setConfig() {
        try {
            dis_en.setChecked(d_en);
            key_en.setChecked(k_en);
            intr.setChecked(k_int);
            // Both boxes are set from one flag so exactly one direction shows as checked.
            rtl.setChecked(dir);
            ltr.setChecked(!dir);
            rst7.setChecked(rst7Enabled);
            rst6.setChecked(rst6Enabled);
            rst5.setChecked(rst5Enabled);
            set(dis_addr, d_addr);
            set(key_port, k_port);
            set(keyInput0, keyValue0);
            set(keyInput1, keyValue1);
            set(keyInput2, keyValue2);
            set(keyInput3, keyValue3);
            set(keyInput4, keyValue4);
            set(keyInput5, keyValue5);
            set(keyInput6, keyValue6);
            set(keyInput7, keyValue7);
            set(keyInput8, keyValue8);
            set(keyInput9, keyValue9);
            set(keyInputA, keyValueA);
            set(keyInputB, keyValueB);
            set(keyInputC, keyValueC);
            set(keyInputD, keyValueD);
            set(keyInputE, keyValueE);
            set(keyInputF, keyValueF);
        } catch (Exception e) {
        }
    }

    /**
     * Limits the field to len characters by keeping the rightmost ones whenever the text grows
     * past len.
     */
    public void inputSet(final EditText e, final int len) {
        e.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // With len 2 and text "1A", typing "3" at the end makes "1A3"; the watcher
                // replaces it with "A3" and puts the cursor at the end.
                if (s.length() > len) {
                    // The text is replaced from inside the watcher, which fires it again, but the
                    // new length equals len, so it stops after one more call.
                    e.setText(s.subSequence(s.length() - len, s.length()));
                    e.setSelection(len);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

}
