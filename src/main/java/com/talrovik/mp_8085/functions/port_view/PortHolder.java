/*
 * One port row shows the address, an editable hex value and a remove button. Edits are parsed as
 * hex and written straight into Core.state.port and the matching PortData. setView fills the row
 * from Core.state.port with those writes suppressed.
 */
package com.talrovik.mp_8085.functions.port_view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.Fentato.Processor2.Core;
import com.talrovik.mp_8085.R;

public class PortHolder extends RecyclerView.ViewHolder {
    TextView port_address;
    EditText data;
    Button remove;
    PortAdapter adapter;
    /**
     * Cleared during setView so that its own setText does not write the displayed value back into
     * the port table.
     */
    boolean write_port = true;

    public PortHolder(View itemView, final PortAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        port_address = itemView.findViewById(R.id.port_address);
        data = itemView.findViewById(R.id.port_data);
        remove = itemView.findViewById(R.id.port_remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.removePort((int) remove.getTag());
            }
        });
        data.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (write_port) {
                    // The tag holds the port address, masked to 0..255 by setView.
                    int port = (int) data.getTag();
                    try {
                        String data_str=editable.toString();
                        if(data_str.length()>0) {
                            // Input of any length is masked to one byte, e.g. "1A5" gives 0x1A5 &
                            // 0xFF = 0xA5. Non-hex text throws and turns the field red.
                            int data =Integer.parseInt(editable.toString(),16)&0xFF;
                            if(data_str.length()>2){
                                // Keeps only the last two digits, "A5" here. This setText
                                // re-enters the watcher, which stores the same byte.
                                PortHolder.this.data.setText(data_str.substring(((PortHolder.this.data.length())-2), PortHolder.this.data.length()));
                                PortHolder.this.data.setSelection(2);
                            }
                            Core.state.port[port & 0xFF] = data;
                            if (adapter.getPort(port) != null)
                                adapter.getPort(port).DATA = data;
                            PortHolder.this.data.setTextColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("8085_port",e.getMessage());
                        PortHolder.this.data.setTextColor(Color.RED);
                    }
                }

            }
        });

    }

    public void setView(PortData port, int pos) {
        write_port = false;
        this.port_address.setText("PORT " + converter.int2str(port.ADDRESS));
        // Row index for removePort, set on every bind because positions shift after adds and
        // removals.
        remove.setTag(pos & 0xFF);
        data.setTag(port.ADDRESS & 0xFF);
        // The port table is the source of the value, so the PortData copy is refreshed from it on
        // each bind.
        port.DATA = Core.state.port[port.ADDRESS & 0xFF];
        data.setText(converter.int2str(Core.state.port[port.ADDRESS & 0xFF]));
        data.setTextColor(Color.BLACK);
        write_port = true;
    }
}
