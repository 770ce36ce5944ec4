/*
 * Serializable snapshot of an editor tab: its text, title, saved name and three flags. The static
 * write and read save one object to trace.tmp under MainActivity.data_path and load it back; write
 * replaces the file, and read returns null when the file is missing or can't be deserialized.
 * Failures in either are logged, not thrown.
 */
package com.talrovik.mp_8085.functions;

import android.util.Log;

import com.talrovik.mp_8085.MainActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class IDEStat implements Serializable {
    public String data;
    public String title;
    public String saved_name;
    public boolean is_saved ;
    public boolean is_modified;
    public boolean assis_visible;
    public static void write(Object object){
        try {
            FileOutputStream fileout = new FileOutputStream(MainActivity.data_path + "/trace.tmp");
            ObjectOutputStream oos = new ObjectOutputStream(fileout);
            // Everything reachable from object must be Serializable, or writeObject throws and the
            // call only logs.
            oos.writeObject(object);
            oos.close();
            fileout.close();
            Log.d("8085_stat","Saved at "+MainActivity.data_path + "/trace.tmp");
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d("8085_stat",e.getMessage());
        }
    }
    public static Object read(){
        Object obj = null;
        // try-with-resources closes the file stream even when readObject throws.
        try (FileInputStream filein = new FileInputStream(MainActivity.data_path + "/trace.tmp")) {
            ObjectInputStream objectin = new ObjectInputStream(filein);
            obj = objectin.readObject();
            objectin.close();
            Log.d("8085_stat","Loaded from "+ MainActivity.data_path + "/trace.tmp");
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d("8085_stat",e.toString());
        }
        return obj;
    }
}
