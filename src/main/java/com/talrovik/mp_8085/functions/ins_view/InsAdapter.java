/*
 * Feeds a RecyclerView one R.layout.ins_adapter_view row per entry of InsData.data, and counts
 * rows from that array's length. Binding passes only the position, so InsHolder fills each row by
 * index.
 */
package com.talrovik.mp_8085.functions.ins_view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.R;

public class InsAdapter extends RecyclerView.Adapter<InsHolder>{
	
	@Override
	public InsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		View view = inflater.inflate(R.layout.ins_adapter_view, parent, false);
		return new InsHolder(view);
	}

	@Override
	public void onBindViewHolder(InsHolder holder, int position) {
		holder.setView(position);
		
	}

	@Override
	public int getItemCount() {
		
		return InsData.data.length;
	}
}
