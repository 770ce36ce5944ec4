/*
 * A row of the IDE open list. Clicking the title passes the shown name, without ".asm", to
 * IDE.openFile and then calls onOpen, which the adapter links to its own onOpen.
 */
package com.talrovik.mp_8085.functions.open_manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IDE;

public abstract class IDEOpenHolder extends RecyclerView.ViewHolder{
    TextView title;

    public IDEOpenHolder(View itemView, IDE ide) {
        super(itemView);
        title = itemView.findViewById(R.id.title);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ide.openFile(title.getText().toString());
                    // onOpen runs only if openFile returned without throwing.
                    onOpen();
                }catch (Exception e){ }
            }
        });
    }

    public void setView(String title){
        this.title.setText(title);
    }

    public abstract void onOpen();
}
