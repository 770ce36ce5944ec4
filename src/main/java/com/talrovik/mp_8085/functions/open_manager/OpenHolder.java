/*
 * One card of the file list. It shows the name without ".asm" and a preview, opens the file in
 * IDEActivity on click and, unless read-only, asks the adapter to delete it on long click. The
 * full file name is kept in the title's tag, and url is the directory the adapter lists, which is
 * passed on to the editor.
 */
package com.talrovik.mp_8085.functions.open_manager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;

public class OpenHolder extends RecyclerView.ViewHolder{
    TextView title;
    TextView description;
    CardView openCard;
    OpenAdapter adapter;
    boolean is_read_only = false;
    String url = "";

    public OpenHolder(View itemView, String url, boolean is_read_only, OpenAdapter adapter) {
        super(itemView);
        this.url = url;
        title = itemView.findViewById(R.id.title);
        openCard = itemView.findViewById(R.id.open_card);
        description = itemView.findViewById(R.id.description);
        this.is_read_only = is_read_only;
        this.adapter = adapter;

        openCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(view.getContext());
            }
        });

        openCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!is_read_only) {
                    // The shown title had ".asm" cut off, so it is added back to name the file in
                    // the directory.
                    adapter.delete(title.getText().toString() + ".asm");
                }
                // Returning true consumes the long click even when read-only, when nothing is
                // deleted.
                return true;
            }
        });
    }

    public void setView(String title,String description){
        this.title.setText(title.substring(0,title.length()-4));
        // The full name stays in the tag so that startActivity can check the extension and rebuild
        // the title.
        this.title.setTag(title);
        this.description.setText(description);
    }

    public void startActivity(Context context){
        String title = this.title.getTag().toString();
        try {
            // Only names ending in ".asm" open. IDEActivity receives is_empty set to false, the
            // read-only flag, the name without its extension and the directory. A missing tag
            // throws and ends in the same toast as a wrong extension.
            if(title.startsWith(".asm",title.length()-4)) {
                Intent intent = new Intent(context, IDEActivity.class);
                intent.putExtra(context.getString(R.string.is_empty), false);
                intent.putExtra(context.getString(R.string.read_flag), is_read_only);
                intent.putExtra(context.getString(R.string.title), title.substring(0,title.length()-4));
                intent.putExtra(context.getString(R.string.url), url);
                context.startActivity(intent);
            }else{
                Toast.makeText(context,"Invalid file",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Toast.makeText(context,"Invalid file",Toast.LENGTH_SHORT).show();
        }
    }
}
