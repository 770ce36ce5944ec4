/*
 * Backs the log RecyclerView with a static list of LogData. LogData and LogHolder read that list
 * directly to find neighbours and replay memory traces. add appends an entry, drops the oldest
 * once the list is too long, notifies the view and scrolls to the new last row; reset swaps in an
 * empty list.
 */
package com.talrovik.mp_8085.functions.log_view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.R;

import java.util.ArrayList;

public class LogAdapter extends RecyclerView.Adapter<LogHolder> {
    /**
     * The constructor and reset replace this list instead of clearing it, so other code must read
     * the field each time rather than keep an old reference.
     */
    public static ArrayList<LogData> log_data = new ArrayList<>();
    public static  int end_position = 0;
    public static final int MAX_LOG = 2000;
    RecyclerView recyclerView;
    public LogAdapter(RecyclerView recyclerView) {
        log_data = new ArrayList<>();
        this.recyclerView = recyclerView;
    }

    public void add(LogData logData) {
        try {
            // Trimming runs before the append, so the list holds at most MAX_LOG + 1 entries: at
            // 2001 entries one is removed, then the add brings it back to 2001.
            if (log_data.size() > MAX_LOG) {
                log_data.remove(0);
                notifyItemRemoved(0);
            }
            log_data.add(logData);
            int a = log_data.size() - 1;
            notifyItemInserted(a);
            recyclerView.smoothScrollToPosition(a);
        } catch (Exception e) {

        }
    }

    public LogData get(int i) {
        return log_data.get(i);
    }

    @Override
    public LogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.log_adapter, parent, false);
        return new LogHolder(view);
    }

    @Override
    public void onBindViewHolder(LogHolder holder, int position) {
        try {
            LogData data = log_data.get(position);
            holder.setView(data);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return log_data.size();
    }

    public void reset() {
        try {
            log_data = new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public int getCount() {
        return log_data.size();
    }
}
