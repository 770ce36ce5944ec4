/*
 * Serves a list of Tab fragments to a view pager, and every add or remove that changes the list
 * calls notifyDataSetChanged. getItem returns the stored Tab itself, first removing it through the
 * activity's transaction if it is already added, and for IDE tabs shows either assistant or
 * recom_view according to assis_visible. getItemPosition and getItemId key pages to the Tab object
 * rather than its slot, so inserting or removing a tab moves pages instead of showing the wrong
 * one.
 */
package com.talrovik.mp_8085.BasicView.IdeView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.Tab;

import java.util.ArrayList;

public class TabAdapter extends FragmentPagerAdapter {
    public ArrayList<Tab> tabs = new ArrayList<>();
    IDEActivity activity;
    public TabAdapter(FragmentManager fragmentManager, IDEActivity activity) {
        super(fragmentManager);
        this.activity = activity;

    }
    @Override
    public Fragment getItem(int position) {

        Tab tab = tabs.get(position);

        if (tab.isAdded()) {
            activity.transaction.remove(tab);
        }
        if(tab instanceof IDE) {
            IDE ide = (IDE) tab;
            // Skipped while either view is null; otherwise the two are always given opposite
            // visibility.
            if (ide.assistant != null && ide.recom_view!=null)
                if (ide.assis_visible) {
                    ide.assistant.setVisibility(View.VISIBLE);
                    ide.recom_view.setVisibility(View.GONE);
                } else {
                    ide.assistant.setVisibility(View.GONE);
                    ide.recom_view.setVisibility(View.VISIBLE);
                }
        }
        return tab;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
    public void add(Tab tab){
        tabs.add(tab);
        notifyDataSetChanged();
    }
    public void add( int index , Tab tab){
        tabs.add(index,tab);
        notifyDataSetChanged();
    }
    public Tab get(int index){
        // An index past the end returns null; a negative index still throws from ArrayList.
        if(index < tabs.size())
        return tabs.get(index);
        else
            return null;
    }
    public void remove(Tab tab){
        if(tab != null) {
            tabs.remove(tab);
            notifyDataSetChanged();
        }
    }
    public void remove(int index){
        if(index < tabs.size()) {
            tabs.remove(index);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getItemPosition(Object object) {
        int index =  tabs.indexOf (object);
        // A tab no longer in the list reports POSITION_NONE so the pager drops its page.
        if (index < 0) {
            return POSITION_NONE;
        } else {
            return index;
        }

    }

    @Override
    public long getItemId(int position) {
        // give an ID different from position when position has been changed
        return System.identityHashCode(tabs.get(position));
    }
}
