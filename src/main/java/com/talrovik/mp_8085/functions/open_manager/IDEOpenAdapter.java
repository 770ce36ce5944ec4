/*
 * Lists the .asm files of one directory for the IDE's open list and forwards a pick to the
 * subclass's onOpen. getCount scans the directory once, in the constructor, deleting and dropping
 * every other entry. The resulting count stays fixed until count is reassigned. Each row shows a
 * file name without its extension, and the holder passes that name to IDE.openFile.
 */
package com.talrovik.mp_8085.functions.open_manager;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IDE;

import java.io.File;

public abstract class IDEOpenAdapter extends RecyclerView.Adapter<IDEOpenHolder>{
    private File file[];
    /**
     * Scratch field reused by getCount and each bind for the current file name.
     */
    private String name = "";
    private String location = "";
    public int count;
    private IDE ide;

    public IDEOpenAdapter(IDE ide, String location){
        this.location = location;
        this.ide = ide;
        count = getCount();
    }

    @Override
    public IDEOpenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new IDEOpenHolder(inflater.inflate(R.layout.ide_open,parent,false), ide) {
            @Override
            public void onOpen() {
                // Routes the holder's callback to this adapter's abstract onOpen, so the subclass
                // decides what follows an open.
                IDEOpenAdapter.this.onOpen();
            }
        };
    }

    @Override
    public void onBindViewHolder(IDEOpenHolder holder, int position) {
        name = file[position].getName();
        // Drops the last four characters, so "prog.asm" shows as "prog".
        holder.setView(name.substring(0,name.length()-4));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Names of four characters or fewer, ".asm" included, take the else branch and are deleted
     * too. For [a.asm, b.txt, c.asm], b.txt is deleted and the array becomes [a.asm, c.asm, c.asm]
     * with count 2. Index 1 is then checked again, c.asm is kept, and 2 is returned. Slots past
     * count keep stale entries. A missing directory, or listFiles returning null when location is
     * not a directory, gives 0.
     */
    public int getCount(){
        try {
            File f = new File(location);
            if (f.exists()) {
                file = f.listFiles();
                int count = file.length;
                for(int i=0;i<count;i++){
                    name = file[i].getName();
                    int length = name.length();
                    if(length>4) {
                        if (!name.startsWith(".asm", length - 4)) {
                            // An entry that can not be deleted, such as a folder with files
                            // in it, is left out of the list all the same.
                            file[i].delete();
                            // close the gap left by the deleted file
                            System.arraycopy(file,i+1,file,i,count-i-1);
                            // Steps back so that the entry just shifted into slot i is checked on
                            // the next pass.
                            i--;
                            count--;
                        }
                    }else{
                        file[i].delete();
                        System.arraycopy(file,i+1,file,i,count-i-1);
                        i--;
                        count--;
                    }
                }
                return count;
            }
        }catch (Exception e){ }
        return 0;
    }

    public abstract void onOpen();
}
