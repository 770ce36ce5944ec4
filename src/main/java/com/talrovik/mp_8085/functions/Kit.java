/*
 * Emulates a trainer kit's keypad display with address, data and go-to address fields, holding
 * most state in static fields so the static key handlers can reach them. numberInput sends each
 * digit to the go field in go mode, and otherwise to address or data depending on which one is
 * selected. A digit shifts in from the right, keeping the last four characters for an address and
 * two for data. Setting the address loads that byte from Core.state into data, and setting data
 * writes it back there. The static methods need onCreateView to have assigned the views first.
 */
package com.talrovik.mp_8085.functions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.ins_view.InsAdapter;
import com.talrovik.mp_8085.functions.ins_view.InsData;
import com.talrovik.mp_8085.recomander.CenterLayoutManager;

public class Kit extends Tab {

    static IDEActivity activity;
    public static TextView address, data, go_address;
    public static int present_address;
    public static LinearLayout address_hoolder, data_container;
    public static boolean is_address = true, is_goto = false;
    /**
     * ARGB background colours for the selected and the unselected field.
     */
    static int select = 0xFF666666, unselect = 0xFF444444;
    boolean ins_visible = false;
    RecyclerView ins_view;
    LinearLayout layout;
    InsAdapter adapter;
    CenterLayoutManager layoutManager;
    /**
     * getActivity is null before the fragment is attached; onCreateView assigns activity again
     * once it is.
     */
    public Kit() {

        try {
            activity = (IDEActivity) getActivity();
        } catch (Exception e) {

        }
    }
    public Kit(IDEActivity activity, String title) {
        super(activity, title);
        Kit.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View Kit = inflater.inflate(R.layout.kit, container, false);
        Button ins =  Kit.findViewById(R.id.ins);
        activity = (IDEActivity) getActivity();
        address =  Kit.findViewById(R.id.address);
        data =  Kit.findViewById(R.id.data);
        go_address =  Kit.findViewById(R.id.go_address);
        data_container = Kit.findViewById(R.id.data_container);
        address_hoolder = Kit.findViewById(R.id.address_holder);
        layout =  Kit.findViewById(R.id.inst);
        Button hide = Kit.findViewById(R.id.ins);
        ins_view = Kit.findViewById(R.id.ins_view);
        adapter = new InsAdapter();
        layoutManager = new CenterLayoutManager(activity);
        ins_view.setLayoutManager(layoutManager);
        ins_view.setAdapter(adapter);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDEActivity.keyPressVibrate();
                is_address = true;
                address.setBackgroundColor(select);
                data.setBackgroundColor(unselect);
            }
        });
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDEActivity.keyPressVibrate();
                is_address = false;
                data.setBackgroundColor(select);
                address.setBackgroundColor(unselect);
            }
        });
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDEActivity.keyPressVibrate();
                if (ins_visible) {
                    ins_visible = false;
                    setPanelVisibility(View.INVISIBLE);
                } else {
                    ins_visible = true;
                    setPanelVisibility(View.VISIBLE);
                    // Scrolls to the row for the current data byte: the hex text "3E" parses to
                    // 62, which indexes InsData.DATA2SCROLL. data must hold a valid hex byte here,
                    // or parseInt throws.
                    ins_view.smoothScrollToPosition(InsData.DATA2SCROLL[Integer.parseInt(data.getText().toString(), 16)]);
                }
            }
        });
        return Kit;
    }

    /**
     * Shifts a digit in from the right: "12AB" plus "C" becomes "2ABC", and present_address
     * becomes 0x2ABC. Text shorter than four characters makes substring throw, and the catch
     * leaves every field unchanged.
     */
    public static void setAddress(String turn) {
        try {
            String number = (address.getText() + turn);
            number = number.substring(number.length() - 4, number.length());
            address.setText(number);
            present_address = Integer.parseInt(number, 16);
            data.setText(converter.int2str(Core.state.memory_read(present_address)));
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the last two characters: "3E" plus "7" becomes "E7", and 231 is stored as the byte
     * with the same bits. With no catch here, text that isn't hex throws to the caller.
     */
    public static void setData(String turn) {
        String number = (data.getText() + turn);
        number = number.substring(number.length() - 2, number.length());
        data.setText(number);
        Core.state.memory_write(present_address, (byte) Integer.parseInt(number, 16));
    }

    /**
     * Same four-character shift as setAddress, but it touches no memory.
     */
    public static void setGo(String turn) {
        String number = (go_address.getText() + turn);
        number = number.substring(number.length() - 4, number.length());
        go_address.setText(number);
    }

    public static void numberInput(String num) {
        if (is_goto) setGo(num);
        else if (is_address) setAddress(num);
        else setData(num);
    }

    /**
     * In go mode the go address steps up and wraps from 0xFFFF to 0; otherwise present_address
     * does, data becomes the selected field, and the address text is cleared so setAddress reloads
     * exactly the new address and its byte.
     */
    public static void nextData() {
        int add;
        if (is_goto) {
            add = getGoAddress();
            add++;
            if (add > 0xFFFF) add = 0;
            go_address.setText(converter.int2str(add, 4));
        } else {
            is_address = false;
            data.setBackgroundColor(select);
            address.setBackgroundColor(unselect);
            present_address++;
            if (present_address > 0XFFFF) present_address = 0x0;
            address.setText("");
            setAddress(converter.int2str(present_address, 4));
        }
    }

    /**
     * Mirror of nextData, stepping down and wrapping from 0 to 0xFFFF.
     */
    public static void prevData() {
        if (is_goto) {
            int add = getGoAddress();
            add--;
            if (add < 0) add = 0xFFFF;
            go_address.setText(converter.int2str(add, 4));
        } else {
            is_address = false;
            data.setBackgroundColor(select);
            address.setBackgroundColor(unselect);
            present_address--;
            if (present_address < 0) present_address = 0xFFFF;
            address.setText("");
            setAddress(converter.int2str(present_address, 4));
        }
    }

    /**
     * Throws NumberFormatException if go_address is empty or isn't hex.
     */
    public static int getGoAddress() {
        return Integer.parseInt(go_address.getText().toString(), 16);
    }

    /**
     * Only the low 8 bits of value reach memory.
     */
    public static void setData(int value) {
        // Unlike setData(String), this replaces the data text outright instead of shifting a digit
        // in.
        data.setText(converter.int2str(value));
        Core.state.memory_write(present_address, (byte) value);
    }

    /**
     * Go mode shows the address holder and hides the data container; numberInput then types into
     * go_address.
     */
    public static void setGo() {
        address_hoolder.setVisibility(View.VISIBLE);
        data_container.setVisibility(View.GONE);
        is_goto = true;
    }

    /**
     * Back to examine mode, with the address field selected for the next digits.
     */
    public static void setExam() {
        address_hoolder.setVisibility(View.GONE);
        data_container.setVisibility(View.VISIBLE);
        is_goto = false;
        is_address = true;
        data.setBackgroundColor(unselect);
        address.setBackgroundColor(select);
    }

    /**
     * Passes present_address through setAddress, so the data field is reloaded from memory at that
     * address.
     */
    public static void init() {
        setAddress(converter.int2str(present_address, 4));
    }

    public void setPanelVisibility(int visibility) {
        layout.setVisibility(visibility);
    }

    @Override
    public int getTabType() {
        return NON_IDE;
    }
}
