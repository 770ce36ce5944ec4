/*
 * Draws a line-number gutter on the left side of an editable text view, painted over the text the
 * parent class draws. Font and screen metrics are cached in the constructor and again in
 * setTextSize. onDraw uses them to paint a background, a border line and right-aligned numbers for
 * just the lines in view, then widens the left padding so the text starts past the gutter.
 * getWrapText, getCurrentLine and getCurrentLineEnd read the current Layout to give the text split
 * at visual lines, the line under the cursor and that line's end offset; getCurrentLine also
 * leaves the line's start offset in LINE_START.
 */
package com.talrovik.mp_8085.functions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.util.AttributeSet;

import com.talrovik.mp_8085.R;

public class LineText extends AppCompatEditText {

    int total_line_count = 1;
    /**
     * START_OFFSET is the gutter's left margin in pixels; x_drawble_width remembers the gutter
     * width last applied as padding.
     */
    int x_drawble_width = 0, START_OFFSET = 5;
    int position_start, position_end,max_end_limit;
    int drawble_height_start, drawble_height_end, drawble_width, scroll_y,
            max_digit_count, height_offset, max_offset_width, vertical_offset, first_line;
    Paint paint,line_paint,rect_paint;
    public static int LINE_START;
    int LINE_HEIGHT,TEXT_SIZE,MAX_LINE_COUNT,BASE_LINE,SCREEN_HEIGHT,TEXT_WIDTH;
    public static int SCREEN_WIDTH;
    int rect_color=getResources().getColor(R.color.ide_code_index_bg);

    public LineText(Context context, AttributeSet attr) {
        super(context, attr);
        SCREEN_HEIGHT=getResources().getDisplayMetrics().heightPixels;
        SCREEN_WIDTH=getResources().getDisplayMetrics().widthPixels;
        LINE_HEIGHT=getLineHeight();
        TEXT_SIZE= (int) getTextSize()-5;
        // Rows that fit on one screen plus two, the most numbers drawn in one frame.
        MAX_LINE_COUNT=SCREEN_HEIGHT/LINE_HEIGHT+2;
        BASE_LINE=getBaseline();

        paint = new Paint();
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(getResources().getColor(R.color.ide_code_index_text));
        paint.setStyle(Paint.Style.FILL);
        Rect bounds =new Rect();
        // The width of "A" at the number size serves as one digit's width, so the gutter is digit
        // count times this value wide.
        paint.getTextBounds("A",0,1,bounds);
        TEXT_WIDTH = bounds.width();


        line_paint=new Paint();
        line_paint.setColor(getResources().getColor(R.color.ide_code_index_border));
        line_paint.setStyle(Paint.Style.FILL);

        rect_paint=new Paint();
        rect_paint.setColor(rect_color);
        rect_paint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first so the gutter is painted on top of it.
        super.onDraw(canvas);
        scroll_y = getScrollY();

        total_line_count = getLineCount();
        max_digit_count = getLength(total_line_count);
        drawble_height_start = scroll_y;
        // The canvas is in scrolled coordinates, so the gutter spans from scrollY down one screen
        // height to stay in view.
        drawble_height_end = SCREEN_HEIGHT + scroll_y;
        drawble_width = (TEXT_WIDTH*max_digit_count)+START_OFFSET;
        canvas.drawRect(0, drawble_height_start, drawble_width-1, drawble_height_end, rect_paint);
        canvas.drawLine(drawble_width,drawble_height_start,drawble_width,drawble_height_end,line_paint);

        //calculation for vertical offset
        //get scrolled lines
        vertical_offset = getScrollY()/LINE_HEIGHT;

        // Line numbers start at 1, so a view scrolled less than one line still starts numbering at
        // 1.
        if (vertical_offset<=0)
            vertical_offset=1;
        //get maximum offset string length
        max_offset_width = getLength(vertical_offset) - 1;

        //get position point for offset string length
        position_start = (int) Math.pow(10, max_offset_width);
        //calculate last line to draw
        position_end = vertical_offset + MAX_LINE_COUNT < total_line_count+1 ? vertical_offset + MAX_LINE_COUNT : total_line_count+1;
        //append offset height to base height
        height_offset = BASE_LINE + (vertical_offset * LINE_HEIGHT);

        for (int i = position_start, j = max_offset_width+1; (i <= total_line_count); i *= 10, j++) {
            // Right-aligns shorter numbers: each digit fewer than the longest moves x right by one
            // digit width.
            int x = START_OFFSET + ((max_digit_count - j) * TEXT_WIDTH);
            // A group ends before the next power of ten, or after the last line.
            if ((i * 10) < (total_line_count + 1))
                max_end_limit = i * 10;
            else
                max_end_limit = total_line_count + 1;

            //for limiting the drawing area at current window
            if (position_end<max_end_limit) {
                max_end_limit = position_end;
                // Zeroing the count ends the outer loop after this group, since the last visible
                // number is reached; the field is set again on the next draw.
                total_line_count = 0;
            }

            first_line=i;
            // Only the first group starts at the first visible line; vertical_offset is then set
            // to -1 so later groups start at their own power of ten.
            if (vertical_offset>0) {
                first_line=vertical_offset;
                vertical_offset=-1;
            }
            for (int k = first_line; k < max_end_limit; k++) {
                canvas.drawText(k + "", x, height_offset, paint);
                // Line k lands on baseline BASE_LINE + k * LINE_HEIGHT, since height_offset began
                // at the first visible line's row.
                height_offset += LINE_HEIGHT;
            }
        }

        // setPadding asks for a new layout, so it is called only when the gutter width changes
        // with the digit count; LINE_GAP leaves a small space after the border.
        if(drawble_width!=x_drawble_width){
            x_drawble_width=drawble_width;
            setPadding(x_drawble_width+LINE_GAP, 0, 0, 0);
        }
    }

    private static final int LINE_GAP = 2;
    /**
     * Counts decimal digits by repeated division by ten: 250 gives 3, while 0 and negative numbers
     * give 0.
     */
    public int getLength(int c_line) {
        int counter = 0;
        while (c_line > 0) {
            c_line = c_line / 10;
            counter++;
        }
        return counter;
    }

    @Override
    public void setTextSize(float size) {
        // Recomputes the cached metrics from the new size so the gutter matches the text; the
        // border and background paints don't depend on size.
        super.setTextSize(size);
        SCREEN_HEIGHT=getResources().getDisplayMetrics().heightPixels;
        LINE_HEIGHT=getLineHeight();
        TEXT_SIZE= (int) getTextSize()-5;
        MAX_LINE_COUNT=SCREEN_HEIGHT/LINE_HEIGHT+2;
        BASE_LINE=getBaseline();
        paint.setTextSize(TEXT_SIZE);
        Rect bounds =new Rect();
        paint.getTextBounds("A",0,1,bounds);
        TEXT_WIDTH = bounds.width();
    }

    public String getWrapText(){
        //for getting wrap line string
        String original_text=this.getText().toString();
        int line_count=this.getLineCount();
        String new_text="";
        Layout layout =this.getLayout();
        int start = 0;
        int end;
        // Builds the text with a newline at each visual line break. The last character of every
        // line but the last is replaced by a newline, and the last line is kept whole; empty text
        // gives an empty string.
        if(original_text.length()>0) {
            for (int i = 0; i < line_count - 1; i++) {
                end = layout.getLineEnd(i);
                new_text += original_text.substring(start, end-1) + "\n";
                start = end;
            }
            return new_text+original_text.substring(start, layout.getLineEnd(line_count - 1));
        }
        return "";
    }
    public String getCurrentLine(){
        // The selection end serves as the cursor; it is -1 with no selection, which returns an
        // empty string.
        int cursorPos = this.getSelectionEnd();
        // Get current line
        if (cursorPos>=0) {
            final Layout layout = this.getLayout();
            int currentLine = layout.getLineForOffset(cursorPos);

            // LINE_START is left holding the offset where the current line begins, which is the
            // end of the line before it, for other code to read.
            LINE_START=0;
            if (currentLine>0)
                LINE_START=layout.getLineEnd(currentLine - 1);
            // The returned line includes its trailing newline when it has one.
            return this.getText().subSequence(LINE_START,this.getLayout().getLineEnd(currentLine)).toString();
        }
        else
            return "";
    }

    public int getCurrentLineEnd(){
        int cursorPos = this.getSelectionEnd();
        // Get current line
        final Layout layout = this.getLayout();
        int currentLine = layout.getLineForOffset(cursorPos);
        // Returns the offset just past the cursor's line, its newline included.
        return layout.getLineEnd(currentLine);
    }
}
