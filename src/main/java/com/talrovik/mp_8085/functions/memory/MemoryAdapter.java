/*
 * Shows 64K bytes of memory as a RecyclerView grid with four cells per row, and turns clicks into
 * selection and editing. The adapter keeps the selection in static fields that MemoryHolder reads
 * while it binds a row. A first click on a cell selects it, and a second click on the same cell
 * sets is_double, so the next rebind swaps in an EditText. Clicking a different cell first writes
 * any pending edit through State.memory_write, and every click ends with a full rebind.
 */
package com.talrovik.mp_8085.functions.memory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Fentato.Processor2.State;
import com.talrovik.mp_8085.R;

public class MemoryAdapter extends RecyclerView.Adapter<MemoryHolder>{

    private View.OnClickListener onClickListener;
    /**
     * Static, so each holder reaches the same State through MemoryAdapter.state.
     */
    public static State state;
    /**
     * -10 starts with no selection, since -10/4 is -2 in Java and no row position is negative.
     */
    public static int selected_address = -10;
    public static EditText selected_editText;
    public static boolean is_double;
    static int pre_position;

    public MemoryAdapter(final State state){
        this.state = state;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_address==(int)view.getTag()) {
                    is_double = true;
                }
                else {
                    if(selected_editText!=null) {
                        try {
                            // The text is parsed as hex and cast to a byte, so "FF" gives 255 and
                            // stores -1. Text that does not parse, such as an empty field, skips
                            // the write, but the edit is still closed.
                            state.memory_write((int)selected_editText.getTag(),(byte)Integer.parseInt(selected_editText.getText().toString(),16));
                        }catch (Exception e){}
                        selected_editText = null;
                    }
                    is_double = false;
                    selected_address = (int)view.getTag();
                }
                // Rebinding every row lets the old and the new selection redraw, along with any
                // EditText that opens or closes.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public MemoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memory_adapter_view,parent,false);
        return new MemoryHolder(view,onClickListener);
    }

    @Override
    public void onBindViewHolder(MemoryHolder holder, int position) {
        holder.setView(position, state);
    }

    public static int getRow(int position){
        // Row of an address, four cells per row, so address 13 is in row 3.
        return position/4;
    }

    @Override
    public int getItemCount() {
        // 0x4000 rows of four cells cover addresses 0 to 0xFFFF.
        return 0x4000;
    }
}
