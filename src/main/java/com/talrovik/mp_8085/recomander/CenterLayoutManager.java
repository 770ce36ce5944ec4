/*
 * Lays out the suggestion strip so that a chosen item lands in the horizontal center. Smooth
 * scrolls aim the item's center at the list's center, while instant scrolls estimate the item
 * width from its text. setIde must be called before scrollToPosition.
 */
package com.talrovik.mp_8085.recomander;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.LineText;

public class CenterLayoutManager extends LinearLayoutManager {

    IDE ide;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void setIde(IDE ide) {
        this.ide = ide;
    }

    @Override
    public void scrollToPosition(int position) {
        // Estimates half the item width the same way RecomHolder.setView sizes it. A 4-letter
        // command with size 20 and padding 36 gives (80+36)/2 = 58, so on a 1080-pixel screen the
        // item starts at 540 - 58 = 482.
        int offset = (Recomander.COMMAND[ide.PRESENT_STAT][position].length() * RecomHolder.size + RecomHolder.padding) / 2;
        super.scrollToPositionWithOffset(position, (LineText.SCREEN_WIDTH / (2)) - offset);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns box center minus view center, e.g. box 0..1000 and view 100..300 give 500 -
            // 200 = 300.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
