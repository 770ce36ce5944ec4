/*
 * Supplies a RecyclerView with one text row per string from one of the AssistantData arrays,
 * chosen by a type code. The constructor and setType both map a type code to an array, and setType
 * also calls notifyDataSetChanged so the list redraws. Each row's key view passes taps to the
 * OnClick listener with the row position, so the caller can look the string up in the same array.
 */
package com.talrovik.mp_8085.functions.assistant;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovik.mp_8085.R;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.Holder>{
	
	/**
	 * Starts empty, so getItemCount returns 0 for a type that the constructor does not map.
	 */
	String[] data = new String[]{};
	
	public static int TYPE_CMD = 1 , TYPE_OP_R = 2, TYPE_OP_RP = 3, TYPE_RST = 4, TYPE_OP_RP2 = 5 , TYPE_OP_RP3 = 6 ;
	
	int type ;
	
	OnClick listener ;
	
	/**
	 * Only TYPE_CMD, TYPE_OP_R and TYPE_OP_RP pick an array here. Any other type keeps the empty
	 * array until setType is called.
	 */
	public ListAdapter( int type , OnClick listener ) {
		this.type = type;
		this.listener = listener ;
		if(type == TYPE_CMD) {
			data=AssistantData.cmd;
		}else if(type == TYPE_OP_R) {
			data = AssistantData.OP_R ;
		}else if(type == TYPE_OP_RP) {
			data = AssistantData.OP_RP;
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View view = LayoutInflater.from(
			parent.getContext()).inflate( R.layout.assistant_cmd,parent,false);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.setData(data[position]);
		if(listener!=null) {
			// The position is copied into a final local so the anonymous listener can capture it.
			// The listener is replaced on each bind, so a recycled row reports its current
			// position.
			final int pos=position;
			holder.key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v,pos);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return data.length;
	}
	
	/**
	 * An unmatched type leaves data as it was, but the list is still told to redraw.
	 */
	public void setType(int type) {
		if(type==TYPE_OP_R)
		data = AssistantData.OP_R ;
		else if(type==TYPE_OP_RP)
			data = AssistantData.OP_RP;
		else if(type==TYPE_OP_RP2)
			data = AssistantData.OP_RP2;
		else if(type==TYPE_OP_RP3)
			data = AssistantData.OP_RP3;
		else if(type==TYPE_CMD)
			data = AssistantData.cmd;
		else if(type==TYPE_RST)
			data = AssistantData.OP_RST;
		this.notifyDataSetChanged();
	}
	
	static class Holder extends RecyclerView.ViewHolder {
		
		TextView key ;
		
		public Holder(View view) {
            super(view);
			key =view.findViewById(R.id.key);
        }
		
		/**
		 * The null check guards against a row layout that has no R.id.key view.
		 */
		public void setData(String str) {
			if(key!=null)
			key.setText(str);
		}
		
	}
	
	public interface OnClick{
		public void onClick(View view , int position );
	}
	
}
