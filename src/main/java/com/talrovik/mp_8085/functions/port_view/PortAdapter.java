/*
 * Backs a list of port rows with PortData entries, newest first. addPort refuses an address that
 * is already listed and inserts at the front, and removePort drops a row by index. Each change
 * refreshes the whole list, so every PortHolder rebinds.
 */
package com.talrovik.mp_8085.functions.port_view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IOManeger;

import java.util.ArrayList;

public class PortAdapter extends RecyclerView.Adapter<PortHolder> {
    public ArrayList<PortData> port_data = new ArrayList<>();
    IDEActivity activity;
    IOManeger ioManeger;

    public PortAdapter(IOManeger ioManeger,IDEActivity activity) {
        this.ioManeger = ioManeger;
        this.activity =activity;
    }

    @Override
    public PortHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.port_adapter_view, parent, false);
        return new PortHolder(view,this);
    }

    @Override
    public void onBindViewHolder(PortHolder holder, final int position) {
        holder.setView(port_data.get(position),position);
    }

    @Override
    public int getItemCount() {
        return port_data.size();
    }

    /**
     * Returns false and changes nothing when a port with the same ADDRESS exists. The full refresh
     * after inserting at index 0 matters because every later row shifts, and its remove button tag
     * must be rebound.
     */
    public boolean addPort(PortData port) {
        if (getPort(port.ADDRESS) != null)
            return false;
        port_data.add(0, port);
        notifyDataSetChanged();
        return true;
    }

    public PortData getPort(int address) {
        for (PortData port : port_data) {
            if (address == port.ADDRESS)
                return port;
        }
        return null;
    }

    public void removePort(int pos){
        port_data.remove(pos);
        notifyDataSetChanged();
    }

}
