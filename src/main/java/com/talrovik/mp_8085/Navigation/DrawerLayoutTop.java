package com.talrovik.mp_8085.Navigation;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Drawer that comes down from the top. The first child is the content and the last child the
 * drawer, laid over it. DrawerLayout only takes side gravities, so this keeps its own open state
 * and lock mode, using DrawerLayout's LOCK_MODE constants. A drawer locked open stays open until
 * it is unlocked.
 */
public class DrawerLayoutTop extends FrameLayout {

    DrawerListener listener;
    int lock_mode = DrawerLayout.LOCK_MODE_UNLOCKED;
    boolean open = false;

    public DrawerLayoutTop(Context context) {
        super(context);
    }

    public DrawerLayoutTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getDrawer().setVisibility(GONE);
    }

    View getDrawer() {
        return getChildAt(getChildCount() - 1);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * gravity is always Gravity.TOP, the only side this drawer has.
     */
    public void openDrawer(int gravity) {
        if (open)
            return;
        open = true;
        getDrawer().setVisibility(VISIBLE);
        if (listener != null)
            listener.onDrawerOpened(getDrawer());
    }

    public void closeDrawer(int gravity) {
        if (!open || lock_mode == DrawerLayout.LOCK_MODE_LOCKED_OPEN)
            return;
        open = false;
        getDrawer().setVisibility(GONE);
        if (listener != null)
            listener.onDrawerClosed(getDrawer());
    }

    public void closeDrawers() {
        closeDrawer(0);
    }

    public void setDrawerLockMode(int lockMode) {
        lock_mode = lockMode;
        if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_OPEN)
            openDrawer(0);
        else if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            closeDrawer(0);
    }

    public int getDrawerLockMode(View drawerView) {
        return lock_mode;
    }

    public boolean hasVisibleDrawer() {
        return open;
    }

    public View findVisibleDrawer() {
        return open ? getDrawer() : null;
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
