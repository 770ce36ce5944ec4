/*
 * Shows the simulator's memory as a scrolling list of rows and lets the user jump to, select and
 * reset addresses. The list adapter is built over the processor state, and selection is shared
 * through the static fields selected_address, is_double and selected_editText of MemoryAdapter.
 * Typing a hex address in the go field scrolls to its row, commits any pending cell edit when the
 * selection moves, and redraws the list. The reset button asks for confirmation before
 * reinitialising memory. selectMemory and updateData let other code move the selection or refresh
 * one row.
 */
package com.talrovik.mp_8085.functions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.Fentato.Processor2.Core;
import com.Fentato.Processor2.State;
import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.dialog.Popup;
import com.talrovik.mp_8085.functions.memory.MemoryAdapter;

public class MemoryManager extends Fragment{
    public RecyclerView recyclerView;
    Toast toast;
    MemoryAdapter adapter;
    EditText go;
    IDEActivity activity;
    final int[] id={R.id.d0,R.id.d1,R.id.d2,R.id.d3};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Toast is kept and its text replaced, so quick repeated errors reuse the same message
        // instead of queueing many.
        toast=Toast.makeText(getActivity(),"",Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.memory, null);
        activity= (IDEActivity) getActivity();
        go= root.findViewById(R.id.go);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new MemoryAdapter(Core.state);
        recyclerView = root.findViewById(R.id.recycle_disk);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        go.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String input=s.toString();
                int address=0;
                go.setTextColor(Color.BLACK);
                try{
                    // Parses hex: "2050" gives 0x2050, which sits in row 0x2050 / 4 = 2068, since
                    // rows are four addresses apart.
                    address =Integer.parseInt(input,16);
                    //parseInt didnot check for unsigned, so validating
                    if(0x0000<= address && address<=0xffff){
                        recyclerView.scrollToPosition(address/4);
                        // When the selection moves to a new address, the value typed in the
                        // previously selected cell is written to memory at the address stored in
                        // its tag. Text that isn't valid hex writes nothing, and the cell is
                        // released either way.
                        if(MemoryAdapter.selected_address!=address) {
                            MemoryAdapter.is_double=false;
                            if(MemoryAdapter.selected_editText!=null){
                                try{
                                    // The cast keeps the low eight bits, so "FF" (255) is stored
                                    // as the byte -1.
                                    MemoryAdapter.state.memory_write((Integer) MemoryAdapter.selected_editText.getTag(),(byte)Integer.parseInt(MemoryAdapter.selected_editText.getText().toString(),16));
                                }
                                catch (Exception ignored){
                                }
                                MemoryAdapter.selected_editText=null;
                            }
                        }
                        MemoryAdapter.selected_address=address;
                    }
                    else{
                        go.setTextColor(Color.RED);
                        // -10 stands for no selection, both for out-of-range values such as
                        // "10000" or a negative hex number and for text that doesn't parse.
                        MemoryAdapter.selected_address=-10;
                        MemoryAdapter.is_double=false;
                        toast.setText("Please enter a Valid Address!");
                        toast.show();
                    }
                }
                catch (Exception e){
                    go.setTextColor(Color.RED);
                    MemoryAdapter.selected_address=-10;
                    MemoryAdapter.is_double=false;
                    // An empty field also fails to parse, but it clears the selection without a
                    // message.
                    if (s.length()>0) {
                        toast.setText("Please check your input Address!");
                        toast.show();
                    }
                }

                // Rebinds every row so the selection highlight and any written value are shown.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        final FloatingActionButton reset= root.findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Memory is reset only after the user confirms in the popup.
                final Popup reset_warning=new Popup(activity);
                reset_warning.setTitle("Do you want to reset?");
                reset_warning.setActionCancel("No", reset_warning.CANCEL_DEFAULT);
                reset_warning.setActionOk("Reset", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.core.state.initMemory();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        reset_warning.dismiss();
                        Toast.makeText(activity, "Memory has reset", Toast.LENGTH_SHORT).show();
                    }
                });
                reset_warning.show();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The edit field belongs to this screen's rows.
        MemoryAdapter.selected_editText = null;
    }

    /**
     * Only sets the shared selection; the list isn't redrawn here.
     */
    public static void selectMemory(int address){
        MemoryAdapter.selected_address=address;
    }
    public void updateData(int address,int value){
        // Rebinds only the row that holds address.
        adapter.notifyItemChanged(MemoryAdapter.getRow(address));
    }
}
