package com.talrovik.mp_8085.Navigation;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A side DrawerLayout that also tells which of its drawers is on screen, for the Back key.
 */
public class DrawerLayoutLeft extends DrawerLayout {

    public DrawerLayoutLeft(Context context) {
        super(context);
    }

    public DrawerLayoutLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasVisibleDrawer() {
        return findVisibleDrawer() != null;
    }

    /**
     * Drawers are the children with a layout_gravity; the content child has none.
     */
    public View findVisibleDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && isDrawerVisible(child))
                return child;
        }
        return null;
    }
}
