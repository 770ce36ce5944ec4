/*
 * Binds one row of four memory cells and lets the user edit one of them in place. Each cell slot
 * has a TextView for display and an EditText on top of it. setView reads the four bytes from
 * State, tags every view with its address, and shows the EditText only for the cell that
 * MemoryAdapter marks as selected and double-clicked. While editing, each change is pushed through
 * State.memory_write2, and the keyboard's Done action commits through memory_write and ends the
 * edit. The static fields here and in MemoryAdapter are shared by every recycled holder.
 */
package com.talrovik.mp_8085.functions.memory;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor2.State;
import com.talrovik.mp_8085.R;

public class MemoryHolder extends RecyclerView.ViewHolder{

    private TextView address;
    private TextView t[] = new TextView[4];
    private EditText e[] = new EditText[4];
    /**
     * Shared by all holders, this is the column (0 to 3) of the selected address within the row
     * being bound.
     */
    private static int selected_column;
    /**
     * Address of the cell whose EditText is open, kept across rebinds so that a later bind of that
     * row can refresh the editor's text.
     */
    private static int edited_address;

    public MemoryHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        address = itemView.findViewById(R.id.address);

        t[0] = itemView.findViewById(R.id.d0);
        t[1] = itemView.findViewById(R.id.d1);
        t[2] = itemView.findViewById(R.id.d2);
        t[3] = itemView.findViewById(R.id.d3);

        e[0] = itemView.findViewById(R.id.e0);
        e[1] = itemView.findViewById(R.id.e1);
        e[2] = itemView.findViewById(R.id.e2);
        e[3] = itemView.findViewById(R.id.e3);

        // Done on the keyboard commits the field's hex text to the address in its tag. is_double
        // is cleared only when parsing succeeds, so with bad text the next rebind reopens the
        // editor. selected_editText is cleared either way. Returning false leaves the action
        // unconsumed for the default handling.
        e[0].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE){
                    if(MemoryAdapter.selected_editText!=null) {
                        try {
                            MemoryAdapter.state.memory_write((int)e[0].getTag(),(byte)Integer.parseInt(e[0].getText().toString(),16));
                            MemoryAdapter.is_double = false;
                        }catch (Exception e){}
                        MemoryAdapter.selected_editText = null;
                    }
                }
                return false;
            }
        });

        // Same commit on Done as for the first cell, here for the second cell.
        e[1].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE){
                    if(MemoryAdapter.selected_editText!=null) {
                        try {
                            MemoryAdapter.state.memory_write((int)e[1].getTag(),(byte)Integer.parseInt(e[1].getText().toString(),16));
                            MemoryAdapter.is_double = false;
                        }catch (Exception e){}
                        MemoryAdapter.selected_editText = null;
                    }
                }
                return false;
            }
        });

        // Same commit on Done, for the third cell.
        e[2].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE){
                    if(MemoryAdapter.selected_editText!=null) {
                        try {
                            MemoryAdapter.state.memory_write((int)e[2].getTag(),(byte)Integer.parseInt(e[2].getText().toString(),16));
                            MemoryAdapter.is_double = false;
                        }catch (Exception e){}
                        MemoryAdapter.selected_editText = null;
                    }
                }
                return false;
            }
        });

        // Same commit on Done, for the fourth cell.
        e[3].setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE){
                    if(MemoryAdapter.selected_editText!=null) {
                        try {
                            MemoryAdapter.state.memory_write((int)e[3].getTag(),(byte)Integer.parseInt(e[3].getText().toString(),16));
                            MemoryAdapter.is_double = false;
                        }catch (Exception e){}
                        MemoryAdapter.selected_editText = null;
                    }
                }
                return false;
            }
        });

        // Keeps only the last two characters typed. With "1A" present, typing 7 gives "1A7" and
        // the field becomes "A7". The setText call re-enters this watcher with the two-character
        // text, which then passes the length check. After that the value is written through
        // memory_write2 on every change. Text that is not hex, or a field with no address tag yet,
        // throws and is ignored.
        e[0].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length()>2){
                    e[0].setText(editable.toString().substring(editable.length()-2,editable.length()));
                    e[0].setSelection(2);
                }
                try {
                    MemoryAdapter.state.memory_write2((int)e[0].getTag(),(byte)Integer.parseInt(e[0].getText().toString(),16));
                }catch (Exception e){}
            }
        });

        // Same two-character limit and live write as the first cell's watcher.
        e[1].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>2){
                    e[1].setText(editable.toString().substring(editable.length()-2,editable.length()));
                    e[1].setSelection(2);
                }
                try {
                    MemoryAdapter.state.memory_write2((int)e[1].getTag(),(byte)Integer.parseInt(e[1].getText().toString(),16));
                }catch (Exception e){}
            }
        });

        // Same limit and live write, for the third cell.
        e[2].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>2){
                    e[2].setText(editable.toString().substring(editable.length()-2,editable.length()));
                    e[2].setSelection(2);
                }
                try {
                    MemoryAdapter.state.memory_write2((int)e[2].getTag(),(byte)Integer.parseInt(e[2].getText().toString(),16));
                }catch (Exception e){}
            }
        });

        // Same limit and live write, for the fourth cell.
        e[3].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>2){
                    e[3].setText(editable.toString().substring(editable.length()-2,editable.length()));
                    e[3].setSelection(2);
                }
                try {
                    MemoryAdapter.state.memory_write2((int)e[3].getTag(),(byte)Integer.parseInt(e[3].getText().toString(),16));
                }catch (Exception e){}
            }
        });



        // Only the TextViews get the adapter's shared listener, which reads their address tags.
        // Selection and the double-click that opens an editor therefore start from the display
        // cells.
        t[0].setOnClickListener(listener);
        t[1].setOnClickListener(listener);
        t[2].setOnClickListener(listener);
        t[3].setOnClickListener(listener);
    }

    public void setView(final int pos, State state) {
        // Row pos holds addresses pos*4 to pos*4+3, so row 3 shows addresses 12 to 15.
        int position = pos * 4;
        // The row label is the row's first address, formatted by converter.int2str with a width
        // argument of 4.
        address.setText(converter.int2str(position,4));
        t[0].setText(converter.int2str(state.memory_read(position)));
        t[1].setText(converter.int2str(state.memory_read(position+1)));
        t[2].setText(converter.int2str(state.memory_read(position+2)));
        t[3].setText(converter.int2str(state.memory_read(position+3)));

        // The tags carry each cell's address. The adapter's click listener reads them, and an
        // opened EditText copies its cell's tag.
        t[0].setTag(position);
        t[1].setTag(position+1);
        t[2].setTag(position+2);
        t[3].setTag(position+3);

        // A recycled holder may still show another row's selection or open editor. Every cell is
        // therefore reset to its plain display state before the selection is applied again.
        t[0].setVisibility(View.VISIBLE);
        t[1].setVisibility(View.VISIBLE);
        t[2].setVisibility(View.VISIBLE);
        t[3].setVisibility(View.VISIBLE);

        e[0].setVisibility(View.INVISIBLE);
        e[1].setVisibility(View.INVISIBLE);
        e[2].setVisibility(View.INVISIBLE);
        e[3].setVisibility(View.INVISIBLE);

        t[0].setBackgroundColor(t[0].getContext().getResources().getColor(R.color.memory_cell_bg));
        t[1].setBackgroundColor(t[1].getContext().getResources().getColor(R.color.memory_cell_bg));
        t[2].setBackgroundColor(t[2].getContext().getResources().getColor(R.color.memory_cell_bg));
        t[3].setBackgroundColor(t[3].getContext().getResources().getColor(R.color.memory_cell_bg));
        // If this row holds the address being edited, the active EditText is refilled from the
        // value just read from memory. edited_address/4 gives the row and %4 the column, so
        // address 14 is row 3, column 2.
        if(MemoryAdapter.selected_editText!=null && edited_address/4==pos){
            MemoryAdapter.selected_editText.setText(t[edited_address%4].getText());
        }
        // Highlights the selected cell when its row is bound. With the starting value of -10 the
        // row is -2, so nothing matches.
        if(pos==MemoryAdapter.selected_address/4){
            selected_column=MemoryAdapter.selected_address%4;
            t[selected_column].setBackgroundColor(t[selected_column].getContext().getResources().getColor(R.color.memory_cell_select));
            if(MemoryAdapter.is_double){
                e[selected_column].setVisibility(View.VISIBLE);
                // The tag is set before the text because setText fires this EditText's
                // TextWatcher, which reads the tag as the address for memory_write2.
                e[selected_column].setTag(t[selected_column].getTag());
                e[selected_column].setText(t[selected_column].getText());
                // Hiding the TextView lets the EditText take the cell. Recording the address and
                // the field gives both the Done handler and the adapter's click path something to
                // commit.
                t[selected_column].setVisibility(View.INVISIBLE);
                edited_address = (int)t[selected_column].getTag();
                MemoryAdapter.selected_editText = e[selected_column];
            }
        }
    }
}
