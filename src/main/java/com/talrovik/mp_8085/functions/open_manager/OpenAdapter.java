/*
 * Lists the .asm files of a directory as cards with a short preview and offers to delete them.
 * getCount lists, sorts and filters the directory, deleting every other entry. It runs from the
 * constructor and again after a confirmed delete. Each bind reads its preview from the file
 * through readFrom. Holders receive the directory, the read-only flag and this adapter, so a long
 * click can call delete.
 */
package com.talrovik.mp_8085.functions.open_manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.dialog.Popup;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

public class OpenAdapter extends RecyclerView.Adapter<OpenHolder> {
    String location = "";
    public int count;
    int offset;
    File file[];
    String name = "";
    Context activity;
    boolean read_flag;
    /**
     * Refers only to the most recently created holder.
     */
    OpenHolder holder;

    public OpenAdapter(String location,boolean read_flag, Context context){
        this.location = location;
        count = getCount();
        offset = 0;
        this.read_flag = read_flag;
        activity = context;
    }

    @Override
    public OpenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        holder = new OpenHolder(inflater.inflate(R.layout.open_adapter,parent,false), location, read_flag,this);
        return holder;
    }

    @Override
    public void onBindViewHolder(OpenHolder holder, int position) {
       // Each bind opens the file again, so the preview shows its contents at bind time.
       holder.setView(file[position].getName(), readFrom(position));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public int getCount(){
        try {
            File f = new File(location);
            offset = 0;
            if (f.exists()) {
                file = f.listFiles();
                // File compares by pathname, so the rows appear in pathname order.
                Arrays.sort(file);
                for(File in:file){
                    Log.d("IDEAct",in.getAbsolutePath());
                }
                int count = file.length;
                // Same pass as the IDE open list. Entries not ending in ".asm", and names of four
                // characters or fewer, are deleted and shifted out. i-- makes the loop check the
                // entry moved into slot i.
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
        }catch (Exception e){
        }
        return 0;
    }

    public String readFrom(int wherefrom){
        StringBuilder buf = new StringBuilder();
        try (FileReader fr = new FileReader(file[wherefrom])) {
            int byter;
            int pos = 0;
            int line = 0;
            // Each read happens before the line and pos tests, and a character read once those
            // tests fail is dropped. The preview is at most two lines, counting their newlines,
            // and at most 41 characters. "MVI A,05\nADD B\nHLT" yields "MVI A,05\nADD B\n". A read
            // failure returns the characters gathered before it.
            while ((byter = fr.read()) != -1 && line<=1 && pos<=40) {
                buf.append((char) byter);
                pos++;
                if(byter == '\n'){
                    line++;
                }
            }
        }catch (Exception e){}
        return buf.toString();
    }

    /**
     * Asks for confirmation in a Popup before deleting the named file inside location.
     */
    public void delete(String name) {

        Popup delete_warning = new Popup(activity);

        delete_warning.setTitle("Do you want to delete?");

        delete_warning.setActionCancel("No", delete_warning.CANCEL_DEFAULT);

        delete_warning.setActionOk("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File dir = new File(location);
                File file = new File(dir,name);
                // Only a successful delete rescans, closes the dialog and refreshes. If the delete
                // fails, the dialog stays open and the list is unchanged.
                if (file.delete()){
                    count = getCount();
                    delete_warning.dismiss();
                    notifyDataSetChanged();
                }
            }
        });
        delete_warning.show();
    }
}
