/*
 * One suggestion button whose tap writes its text into the IDE console, using the position, range
 * and mode held in the IDE fields. The static size and padding are measured here and shared with
 * CenterLayoutManager, so its scroll offsets match the widths that setView gives.
 */
package com.talrovik.mp_8085.recomander;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talrovik.mp_8085.IDEActivity;
import com.talrovik.mp_8085.R;
import com.talrovik.mp_8085.functions.IDE;
import com.talrovik.mp_8085.functions.LineText;

public class RecomHolder extends RecyclerView.ViewHolder {
    public static int size;
    public static int padding;
    LineText editable;
    TextView key;
    IDE ide;

    public RecomHolder(View itemView, final IDE ide) {
        super(itemView);
        key = itemView.findViewById(R.id.recom);
        Rect r = new Rect();
        key.getPaint().getTextBounds("A", 0, 1, r);
        // Pixel width of one "A" in this font. Widths are estimated as if every character were
        // this wide.
        size = r.width();
        this.ide = ide;
        this.editable = ide.consol;
        float d = itemView.getResources().getDisplayMetrics().density;
        // 9 dp rounded to pixels and doubled for both sides, e.g. density 2.0 gives 18 * 2 = 36.
        padding = ((int) (9 * d + 0.5f)) * 2;
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With REPLACE set, the START..END range is overwritten; otherwise the text is
                    // inserted at POS.
                    if (ide.REPLACE) {
                        if (ide.PRESENT_STAT == 0) {
                            if (ide.SPACE)
                                editable.getText().replace(ide.START, ide.END, ((TextView) view).getText() + " ");
                            else
                                editable.getText().replace(ide.START, ide.END, ((TextView) view).getText());
                        } else if (ide.PRESENT_STAT == 1) {
                            editable.getText().replace(ide.START, ide.END, ((TextView) view).getText());
                        } else if (ide.PRESENT_STAT == 2) {
                            editable.getText().replace(ide.START, ide.END, ((TextView) view).getText());
                        } else if (ide.PRESENT_STAT == 3) {
                            // A range longer than one character keeps its last character ahead of
                            // the suggestion. For example, START 5 and END 8 become the character
                            // at 7 followed by the text.
                            if (ide.END - ide.START > 1) {
                                editable.getText().replace(ide.START, ide.END, editable.getText().subSequence(ide.END - 1, ide.END).toString() + ((TextView) view).getText());
                            } else {
                                editable.getText().insert(ide.POS, ((TextView) view).getText());
                            }
                        } else if (ide.PRESENT_STAT == 4) {
                            int len = ide.END - ide.START;
                            // Works like state 3 but keeps the last three characters, and only
                            // when the range is longer than three.
                            if (len > 3) {
                                editable.getText().replace(ide.START, ide.END, editable.getText().subSequence(ide.END - 3, ide.END).toString() + ((TextView) view).getText());
                            } else {
                                editable.getText().insert(ide.POS, ((TextView) view).getText());
                            }
                        }
                    } else {

                        // States 0 to 2 append a trailing space after the inserted text.
                        if (ide.PRESENT_STAT == 0 || ide.PRESENT_STAT == 1 || ide.PRESENT_STAT == 2)
                            editable.getText().insert(ide.POS, ((TextView) view).getText() + " ");
                        else
                            editable.getText().insert(ide.POS, ((TextView) view).getText());
                    }
                    IDEActivity.vibrateShort();


                } catch (Exception e) {
                    // Failures such as an out-of-range START or END are only logged, and the
                    // vibration is skipped.
                    Log.d("***", "Error from RecomHolder: " + e.getMessage());
                }
            }
        });

    }

    public void setView(String str) {
        if (ide.PRESENT_STAT == 1 || ide.PRESENT_STAT == 2)
            setWidth(LineText.SCREEN_WIDTH / (Recomander.LENGTH[ide.PRESENT_STAT]));
        else
            key.setWidth(size * str.length() + padding);
        key.setText(str);
    }

    public void setWidth(int width) {
        key.setWidth(width);
    }
}
