/*
 * Renders one log row and manages the selection of execution rows, which also moves memory through
 * recorded history. setView shows LOG, WARNING and ERROR rows as coloured message text, ASSEMBLE
 * rows as address, byte and mnemonic columns, and EXECUTION rows in the same columns but clickable
 * with a selection dot. Selection state is static and shared by every holder; through mark, the
 * first binding of each new execution entry makes it current. Clicking a row, or calling reverse,
 * hands that entry's trace to Core.state and replays the memory traces of the entries between the
 * old and new selection.
 */
package com.talrovik.mp_8085.functions.log_view;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.MemoryTrace;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.StatusManeger;

public class LogHolder extends RecyclerView.ViewHolder {
    /**
     * Selection state shared by all holders: previous is the holder last selected, pre_data its
     * entry. pre_data is set before any row is selected, so it is non-null whenever previous is.
     */
    public static LogHolder previous = null;
    public static LogData current = null, pre_data = null;
    TextView t, address, namonics, code, command, time;
    CardView container;
    ImageView dot, unselect;
    LinearLayout result, cmd_layout;
    LogData data;
    /**
     * True only while bound to an EXECUTION entry; unselect relies on it to choose between the
     * unselect marker and hiding both markers.
     */
    boolean execution = false;

    public LogHolder(View itemView) {
        super(itemView);
        t = itemView.findViewById(R.id.t);
        address = itemView.findViewById(R.id.address);
        namonics = itemView.findViewById(R.id.namonics);
        code = itemView.findViewById(R.id.machine);
        command = itemView.findViewById(R.id.cmd);
        time = itemView.findViewById(R.id.time);
        result = itemView.findViewById(R.id.result_layout);
        cmd_layout = itemView.findViewById(R.id.cmd_layout);
        container = itemView.findViewById(R.id.container);
        dot = itemView.findViewById(R.id.dot);
        unselect = itemView.findViewById(R.id.dot_unselect);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHolder.this.onClick();
            }
        });
    }

    public void setView(LogData data) {
        // Holders are recycled, so this is reset here and set again only in the EXECUTION branch.
        execution = false;
        switch (data.type) {
            // LOG, WARNING and ERROR rows differ only in text colour: data[0] is the message and
            // data[1] the time, and the row is not clickable.
            case Core.LOG: {
                container.setClickable(false);
                disable();
                command.setTextColor(command.getContext().getResources().getColor(R.color.reg_log_text));
                cmd_layout.setVisibility(View.VISIBLE);
                result.setVisibility(View.GONE);
                time.setText(data.data[1]);
                command.setText(data.data[0]);
            }
            break;
            case Core.WARNING: {
                container.setClickable(false);
                disable();
                command.setTextColor(command.getContext().getResources().getColor(R.color.reg_log_text_warning));
                cmd_layout.setVisibility(View.VISIBLE);
                result.setVisibility(View.GONE);
                time.setText(data.data[1]);
                command.setText(data.data[0]);
            }
            break;
            case Core.ERROR: {
                container.setClickable(false);
                disable();
                command.setTextColor(command.getContext().getResources().getColor(R.color.reg_log_text_error));
                cmd_layout.setVisibility(View.VISIBLE);
                result.setVisibility(View.GONE);
                time.setText(data.data[1]);
                command.setText(data.data[0]);
            }
            break;
            case Core.ASSEMBLE: {
                container.setClickable(false);
                disable();
                // data[3] holds the bytes separated by spaces, and each byte is one row, so three
                // bytes give the label "24bit".
                String ss[] = split(data.data[3]);
                String t = "";
                if (ss.length > 0) {
                    t = ((ss.length * 8) + "bit");
                } else {
                    // With no bytes, a leading '*' in data[2] labels the row "Pointer" and a
                    // leading 'O' or 'o' labels it "#ORG"; otherwise the label stays empty. In
                    // this case data[2] must be non-empty.
                    if (data.data[2].charAt(0) == '*') {
                        t = "Pointer";
                    } else if (data.data[2].toUpperCase().charAt(0) == 'O') {
                        t = "#ORG";
                    }
                }
                // One hex address per byte, so the address and byte columns line up row for row.
                String address = addressList(data.data[1], ss.length);
                String ns = add(ss);
                String machine = data.data[2];
                this.t.setText(t);
                this.t.setTextColor(this.t.getContext().getResources().getColor(R.color.reg_log_assemble));
                this.address.setText(address);
                this.address.setTextColor(this.address.getContext().getResources().getColor(R.color.reg_log_assemble));
                namonics.setText(ns);
                namonics.setTextColor(namonics.getContext().getResources().getColor(R.color.reg_log_assemble));
                code.setText(machine);
                code.setTextColor(code.getContext().getResources().getColor(R.color.reg_log_assemble));
                result.setVisibility(View.VISIBLE);
                cmd_layout.setVisibility(View.GONE);

            }
            break;
            case Core.EXECUTION: {
                execution = true;
                container.setClickable(true);
                // Links the entry and the holder both ways, so selection code can reach the holder
                // showing an entry.
                this.data = data;
                data.holder = this;
                // mark runs before the current check, so an entry bound for the first time becomes
                // current and is drawn selected.
                mark();
                if (data.current) {
                    select();
                } else {
                    unselect();
                }
                String t = data.data[0] + " T";
                String address = data.data[1];
                String s[] = split(data.data[3]);
                address = addressList(address, s.length);
                String ns = add(s);
                String machine = data.data[2];
                this.t.setText(t);
                this.t.setTextColor(this.t.getContext().getResources().getColor(R.color.reg_log_cmd));
                this.address.setText(address);
                this.address.setTextColor(this.address.getContext().getResources().getColor(R.color.reg_log_cmd));
                namonics.setText(ns);
                namonics.setTextColor(namonics.getContext().getResources().getColor(R.color.reg_log_cmd));
                code.setText(machine);
                code.setTextColor(code.getContext().getResources().getColor(R.color.reg_log_cmd));
                this.t.setVisibility(View.VISIBLE);
                result.setVisibility(View.VISIBLE);
                cmd_layout.setVisibility(View.GONE);
            }
            break;
        }
    }


    /**
     * Parses address as hex and lists count consecutive addresses, one per line, in upper case
     * without leading zeros: "00FF" with count 3 gives "FF\n100\n101". With count 0 or 1 it
     * returns only the start address.
     */
    public String addressList(String address, int count) {
        int a = 0;
        a = Integer.parseInt(address, 16);
        String s = "" + Integer.toHexString(a);
        for (int i = 1; i < count; i++) {
            s += ("\n" + Integer.toHexString(a + i));
        }
        s = s.toUpperCase();
        return s;
    }

    /**
     * Joins the parts with newlines; an empty array gives "".
     */
    public String add(String[] s) {
        String s1 = "";
        if (s.length > 0) {
            s1 = s[0];
            for (int i = 1; i < s.length; i++) {
                s1 += ("\n" + s[i]);
            }
        }
        return s1;
    }

    /**
     * Collapses runs of spaces until the length stops changing, then splits on single spaces: "3E
     * 05" gives ["3E","05"]. A leading space leaves an empty first element, which still counts as
     * a byte.
     */
    public String[] split(String s) {
        if (s.length() == 0) {
            return new String[0];
        }
        int a = s.length();
        while (true) {
            s = s.replace("  ", " ");
            if (s.length() == a) {
                break;
            }
            a = s.length();

        }
        return s.split(" ");
    }

    public void mark() {
        // The init guard makes only the first binding of an entry claim the selection, so
        // rebinding after a scroll keeps whatever row the user selected. The old holder may be
        // null-free but recycled, hence the guarded unselect call.
        if (!data.init) {
            data.init = true;
            data.current = true;
            if (previous != null) {
                pre_data.current = false;
                try {
                    previous.unselect();
                } catch (Exception e) {
                }
            }
            previous = this;
            pre_data = data;
        }
    }

    /**
     * to is the index of the old selection and from is the index of the clicked entry. If the old
     * entry has been trimmed from the list, to is -1, and the forward replay starts at index 0.
     */
    public void onClick() {
        int to, from;
        to = LogAdapter.log_data.indexOf(pre_data);
        from = LogAdapter.log_data.indexOf(data);
        pre_data.current = false;
        data.current = true;
        previous.unselect();
        select();
        this.previous = this;
        this.pre_data = data;
        Core.state.setTrace(data.trace);
        // Moving back: walks from the old entry down to, but not including, the clicked one,
        // newest first, writing element 1 of each address pair in list order. For example, old 7
        // and clicked 4 process entries 7, 6 and 5.
        if (to > from) {
            while (to > from) {
                if (LogAdapter.log_data.get(to).trace != null) {
                    MemoryTrace memoryTrace = LogAdapter.log_data.get(to).trace.memoryTrace;
                    int size1 = memoryTrace.addr_pair.size();
                    for (int j = 0; j < size1; j++) {
                        int data[] = memoryTrace.addr_pair.get(j);
                        Core.state.memory_write_reverse(data[0], data[1]);
                    }
                }
                to--;
            }
        } else {
            // Moving forward: processes the entries after the old one up to and including the
            // clicked one, oldest first, writing element 2 of each pair in reverse list order. For
            // example, old 4 and clicked 7 process entries 5, 6 and 7; clicking the selected row
            // processes nothing.
            for (int k = to + 1; k <= from; k++) {
                if (LogAdapter.log_data.get(k).trace != null) {
                    MemoryTrace memoryTrace = LogAdapter.log_data.get(k).trace.memoryTrace;
                    for (int i = memoryTrace.addr_pair.size() - 1; i >= 0; i--) {
                        int data[] = memoryTrace.addr_pair.get(i);
                        Core.state.memory_write_reverse(data[0], data[2]);
                    }
                }
            }
        }
    }

    /**
     * Does the same memory replay as onClick, but moves only pre_data; the current flags, markers,
     * previous and current are left unchanged.
     */
    public static void reverse(LogData entry) {
        int to, from;
        to = LogAdapter.log_data.indexOf(pre_data);
        from = LogAdapter.log_data.indexOf(entry);
        pre_data = entry;
        Core.state.setTrace(entry.trace);
        if (to > from) {
            while (to > from) {
                if (LogAdapter.log_data.get(to).trace != null) {
                    MemoryTrace memoryTrace = LogAdapter.log_data.get(to).trace.memoryTrace;
                    int size1 = memoryTrace.addr_pair.size();
                    for (int j = 0; j < size1; j++) {
                        int data[] = memoryTrace.addr_pair.get(j);
                        Core.state.memory_write_reverse(data[0], data[1]);
                    }
                }
                to--;
            }
        } else {
            for (int k = to + 1; k <= from; k++) {
                if (LogAdapter.log_data.get(k).trace != null) {
                    MemoryTrace memoryTrace = LogAdapter.log_data.get(k).trace.memoryTrace;
                    for (int i = memoryTrace.addr_pair.size() - 1; i >= 0; i--) {
                        int data[] = memoryTrace.addr_pair.get(i);
                        Core.state.memory_write_reverse(data[0], data[2]);
                    }
                }
            }
        }
    }

    /**
     * Shows the filled dot and sends data[4] joined to data[2] to StatusManeger.head, with one
     * pass of double-space collapsing, and data[5] to StatusManeger.description; any exception
     * from those views is ignored.
     */
    public void select() {
        unselect.setVisibility(View.GONE);
        dot.setVisibility(View.VISIBLE);
        String code = data.data[4] + data.data[2];
        code = code.replace("  ", " ");
        try {
            StatusManeger.head.setText(code);
            StatusManeger.description.setText(data.data[5]);
        } catch (Exception e) {
        }
        current = data;
        // A current entry rebound in another holder moves the selection there too.
        previous = this;
    }

    public void unselect() {
        // Execution rows switch to the unselect marker; any other row hides both markers.
        if (execution) {
            dot.setVisibility(View.GONE);
            unselect.setVisibility(View.VISIBLE);
        } else {

            disable();
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the dot's layout space, so the row's width does not change.
     */
    public void disable() {
        unselect.setVisibility(View.GONE);
        dot.setVisibility(View.INVISIBLE);
    }

}
