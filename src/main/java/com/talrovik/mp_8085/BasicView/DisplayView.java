/*
 * Draws a 16-by-16 grid of rectangles sized to fit the view, filling a cell black when its entry
 * in pixel is true and gray otherwise. Each constructor calls init, which makes both paints and
 * posts one redraw; a change to pixel shows on the next draw.
 */
package com.talrovik.mp_8085.BasicView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DisplayView extends View {
    Paint paint,black_paint;
    /**
     * View height and width, and the width and height of one cell, all recomputed on every draw.
     */
    float h, dx, dy, w;
    float margin = 2;
    int x = 16;
    int y = 16;
    public boolean dir = true;
    public boolean[] pixel = new boolean[256];
    public DisplayView(Context context) {
        super(context);
        init();
    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    public void init(){
        paint = new Paint();
        paint.setColor(Color.GRAY);
        black_paint = new Paint();
        black_paint.setColor(Color.BLACK);
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        h = getHeight();
        w = getWidth();
        // Seventeen margins frame sixteen cells; e.g. a width of 340 gives dx = (340 - 34) / 16 =
        // 19.125.
        dx = (w - margin * (x + 1)) / x;
        dy = (h - margin * (y + 1)) / y;
        float left, top;
        int ptr=0;
        // cells are drawn row by row, each row left to right
        for (top = margin; top < h; top += margin + dy) {
            for (left = margin; left < w; left += margin + dx, ptr++) {
                // ptr counts cells in drawing order, so pixel[row * 16 + column] is the cell at
                // that row and column.
                if(pixel[ptr])
                    canvas.drawRect(left, top, left + dx, top + dy, black_paint);
                else
                    canvas.drawRect(left, top, left + dx, top + dy, paint);
            }
        }
    }
}
