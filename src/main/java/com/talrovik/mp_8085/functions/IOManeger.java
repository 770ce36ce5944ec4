/*
 * Fragment for the simulator's I/O panel: three interrupt checkboxes, a serial-data toggle, a list
 * of watched ports, and linked decimal, hex and binary fields. Checkbox clicks pass their state to
 * activity.core.interrupt, while clearInterrupt and init copy core state back into the boxes.
 * getPort prefers a listed port's own value and falls back to core state; setPort changes only
 * listed ports. Each converter watcher unhooks the other two while it writes, so one edit doesn't
 * bounce between fields. Every method here needs onCreateView to have run, since it assigns the
 * views, adapter and activity.
 */
package com.talrovik.mp_8085.functions;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.port_view.PortAdapter;
import com.talrovik.mp_8085.functions.port_view.PortData;

public class IOManeger extends Fragment {
    public PortAdapter adapter;
    IDEActivity activity;
    RecyclerView recyclerView;
    FloatingActionButton add_port;
    EditText decimel, hex, binary;
    RadioButton serial_port;
    Toast message;
    CheckBox int1, int2, int3;
    /**
     * Kept in fields so each watcher can remove and re-add the other two by reference.
     */
    TextWatcher for_bin, for_hex, for_dec;
    boolean DtoH = true;
    boolean DtoB = true;
    boolean BtoH = true;
    boolean d2h_flag = true;
    boolean d2b_flag = true;
    boolean b2h_flag = true;
    /**
     * Current serial input level, flipped by the radio button and read through getSerial.
     */
    boolean serial_data = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.io, null);
        activity = (IDEActivity) getActivity();
        message = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        recyclerView = v.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        adapter = new PortAdapter(this, activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        decimel = v.findViewById(R.id.deci);
        hex = v.findViewById(R.id.hex);
        binary = v.findViewById(R.id.bin);
        serial_port = v.findViewById(R.id.radioButton4);
        add_port = v.findViewById(R.id.add);
        int1 = v.findViewById(R.id.int1);
        int2 = v.findViewById(R.id.int2);
        int3 = v.findViewById(R.id.int3);
        // Box 1 drives interrupt 1, which init reads back from RST7_5; likewise box 2 with RST6_5
        // and box 3 with RST5_5.
        int1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.core.interrupt(1, int1.isChecked());
                Log.d("IDEAct", int1.isChecked() + "");
            }
        });
        int2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.core.interrupt(2, int2.isChecked());
            }
        });
        int3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.core.interrupt(3, int3.isChecked());
            }
        });
        add_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPort();
            }
        });
        // A RadioButton can't be unchecked by tapping it, so the handler flips serial_data itself
        // and then forces the checked state to match.
        serial_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("IDEAct", serial_data + "");
                serial_data = !serial_data;
                serial_port.setChecked(serial_data);
            }
        });
        for_dec = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without removing for_hex and for_bin first, the setText calls below would fire
                // them, and they would rewrite this field and trigger this watcher again.
                try {
                    hex.removeTextChangedListener(for_hex);
                    binary.removeTextChangedListener(for_bin);
                    hex.setText(converter.hexD2H(s.toString()));
                    binary.setText(converter.binaryD2B(s.toString()));
                    hex.addTextChangedListener(for_hex);
                    binary.addTextChangedListener(for_bin);
                } catch (Exception e) {
                }
            }
        };
        for_hex = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same pattern as for_dec: both other fields are recomputed from the hex text
                    // while their watchers are detached.
                    decimel.removeTextChangedListener(for_dec);
                    binary.removeTextChangedListener(for_bin);
                    decimel.setText(converter.decimelD2H(s.toString()));
                    binary.setText(converter.binaryB2H(s.toString()));
                    decimel.addTextChangedListener(for_dec);
                    binary.addTextChangedListener(for_bin);
                } catch (Exception e) {
                }
            }
        };
        for_bin = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Recomputes hex and decimal from the binary text with their watchers
                    // detached.
                    hex.removeTextChangedListener(for_hex);
                    decimel.removeTextChangedListener(for_dec);
                    hex.setText(converter.hexB2H(s.toString()));
                    decimel.setText(converter.decimelD2B(s.toString()));
                    decimel.addTextChangedListener(for_dec);
                    hex.addTextChangedListener(for_hex);
                } catch (Exception e) {
                }
            }
        };

        // Attached only after all three watchers exist, because each one refers to the other two.
        decimel.addTextChangedListener(for_dec);
        hex.addTextChangedListener(for_hex);
        binary.addTextChangedListener(for_bin);
        return v;
    }

    public boolean getSerial() {
        return serial_data;
    }

    /**
     * Updates the flag and the radio button together, so getSerial and the screen agree.
     */
    public void setSerial(boolean state) {
        serial_data = state;
        serial_port.setChecked(state);
    }

    /**
     * A listed port wins over core state: if 0x10 is listed with DATA 5, getPort(0x10) returns 5
     * whatever port[0x10] holds. An unlisted address must be a valid index into the core's port
     * array.
     */
    public int getPort(int addres) {
        PortData portData = adapter.getPort(addres);
        if (portData != null)
            return portData.DATA;
        else
            return activity.core.state.port[addres];
    }

    /**
     * Addresses not in the list are ignored; notifyItemChanged redraws only the row found by its
     * index in port_data.
     */
    public void setPort(int addres, int data) {
        PortData portData = adapter.getPort(addres);
        if (portData != null) {
            portData.DATA = data;
            adapter.notifyItemChanged(adapter.port_data.indexOf(portData));
        }
    }

    public void addNewPort() {
        final Dialog dialog = new Dialog(activity);
        // requestFeature must come before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.port_add_dialog);
        final EditText port_add = dialog.findViewById(R.id.port_address);
        Button add = dialog.findViewById(R.id.add);
        Button cancle = dialog.findViewById(R.id.ems);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int address;
                try {
                    // Read as hex, so "FF" gives 255 and "100" gives 256, which is rejected;
                    // parseInt also accepts a leading minus, so "-1" gives -1 and reaches the
                    // negative check. Text that isn't hex lands in the catch.
                    address = Integer.parseInt(port_add.getText().toString(), 16);
                    if (address > 255) {
                        Toast.makeText(activity, "Address can not be >0xFF", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (address < 0) {
                        Toast.makeText(activity, "Address can not be Negative", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Please check your address!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 0xFF becomes the signed byte -1, so it is masked with 0xFF again before it is
                // stored and indexes the port array.
                byte address_data = (byte) (address & 0xFF);
                // The new entry starts with the core's current value at that address.
                PortData portData = new PortData(address_data & 0xFF, (activity.core.state.port[address_data & 0xFF]));
                // addPort returns false for an address already listed; the dialog then stays open
                // so the address can be changed.
                if (!adapter.addPort(portData)) {
                    Toast.makeText(activity, "This Address already exist!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    dialog.cancel();
                    return;
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * setChecked doesn't fire the click listeners, so only the box is cleared and the core isn't
     * called again. Values other than 1, 2 or 3 do nothing.
     */
    public void clearInterrupt(int interrupt) {
        if (interrupt == 1) int1.setChecked(false);
        else if (interrupt == 2) int2.setChecked(false);
        else if (interrupt == 3) int3.setChecked(false);

    }

    /**
     * Copies the core's RST7_5, RST6_5 and RST5_5 flags into boxes 1, 2 and 3 and redraws the port
     * list.
     */
    public void init() {
        int3.setChecked(activity.core.state.interrupt.RST5_5);
        int2.setChecked(activity.core.state.interrupt.RST6_5);
        int1.setChecked(activity.core.state.interrupt.RST7_5);
        adapter.notifyDataSetChanged();
    }
}
