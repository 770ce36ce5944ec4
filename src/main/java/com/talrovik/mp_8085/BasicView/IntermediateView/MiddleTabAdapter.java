/*
 * Supplies the library screen's three fixed pages, Open, Examples and Reference, with titles taken
 * from LibreryActivity.titles. getItem builds a new fragment on every call.
 */
package com.talrovik.mp_8085.BasicView.IntermediateView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrovik.mp_8085.LibreryActivity;
import com.talrovik.mp_8085.functions.Examples;
import com.talrovik.mp_8085.functions.Open;
import com.talrovik.mp_8085.functions.Reference;

public class MiddleTabAdapter extends FragmentStatePagerAdapter {

    public MiddleTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new Open();
                break;
            case 1:
                fragment = new Examples();
                break;
            case 2:
                fragment = new Reference();
                break;
            // Any position other than 0, 1 or 2 gives an Open page.
            default:
                fragment = new Open();

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least three entries, since position runs from 0 to 2.
        return LibreryActivity.titles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
