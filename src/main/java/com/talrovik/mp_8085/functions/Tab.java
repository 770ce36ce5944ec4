package com.talrovik.mp_8085.functions;

import android.support.v4.app.Fragment;

import com.talrovik.mp_8085.IDEActivity;

/**
 * Base fragment for editor tabs, holding the owning activity and a title; each subclass reports
 * IDE or NON_IDE from getTabType.
 */
public abstract class Tab extends Fragment{
    public static final int IDE=1;
    public static final int NON_IDE=2;
    public String title="New File";
    IDEActivity activity;

    public abstract int getTabType();

    public Tab(){
    }

    public Tab(IDEActivity activity, String title){
        super();
        this.activity=activity;
        this.title=title;
    }
}
