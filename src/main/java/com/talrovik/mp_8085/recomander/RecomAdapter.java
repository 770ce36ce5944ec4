/*
 * Supplies suggestion rows from the Recomander tables, choosing row count and text by the IDE's
 * current PRESENT_STAT.
 */
package com.talrovik.mp_8085.recomander;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.LineText;

public class RecomAdapter extends RecyclerView.Adapter<RecomHolder> {
    IDE ide;
    LineText editable;
    /**
     * Holds the most recently created holder. notifyDataChanged resizes only this one, so at least
     * one row must have been created first.
     */
    RecomHolder holder;

    public RecomAdapter(IDE ide) {
        this.ide = ide;
        editable = ide.consol;
    }

    @Override
    public RecomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_adapter_view, parent, false);
        holder = new RecomHolder(view, ide);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecomHolder holder, int position) {
        holder.setView(Recomander.COMMAND[ide.PRESENT_STAT][position]);
    }

    @Override
    public int getItemCount() {
        return Recomander.LENGTH[ide.PRESENT_STAT];
    }

    public void notifyDataChanged() {
        // States 1 and 2 split the screen width evenly, e.g. 1080 pixels over 6 entries gives 180
        // each. Other states use 200.
        if (ide.PRESENT_STAT == 1 || ide.PRESENT_STAT == 2)
            holder.setWidth(LineText.SCREEN_WIDTH / (Recomander.LENGTH[ide.PRESENT_STAT]));
        else
            holder.setWidth(200);
        notifyDataSetChanged();
    }
}
