/*
 * Row holder for an instruction list: setView shows InsData.SCROLL2DATA[i] as text from
 * converter.int2str, followed by InsData.data[i], and a tap passes that same SCROLL2DATA value to
 * Kit.setData.
 */
package com.talrovik.mp_8085.functions.ins_view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Fentato.Processor.Assembler.Converter.converter;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.Kit;

public class InsHolder extends RecyclerView.ViewHolder {
    TextView child;
    public InsHolder(View itemView) {
        super(itemView);
        child = itemView.findViewById(R.id.ins_child);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (int) v.getTag();
                Kit.setData(InsData.SCROLL2DATA[i]);
            }
        });
    }
    public void setView(int i){
        String s = converter.int2str(InsData.SCROLL2DATA[i]);
        s = s +" "+ InsData.data[i];
        child.setText(s);
        // The click listener reads this tag back as the row index, so setView must run before the
        // row is tapped.
        child.setTag(i);
    }
}
