/*
 * Holds a Paint and a draw mode and uses them to draw one text rect.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The paint of a markup and how it is drawn over each rect of the text: filled, struck through or
 * underlined.
 */
public class HighlightPaint {

    public static final int FILL = 0;
    public static final int STRIKE_THROUGH = 1;
    public static final int UNDERLINE = 2;

    private final Paint paint;

    /**
     * Any value other than STRIKE_THROUGH or UNDERLINE, including this default, fills the rect.
     */
    private int drawMode = FILL;

    public HighlightPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Starts from a new default Paint, so the caller sets colour and stroke through getPaint.
     */
    public HighlightPaint(int drawMode) {
        this(new Paint());
        this.drawMode = drawMode;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Example: for the rect (0, 10, 100, 30), an underline runs along y 30 and a strike-through
     * along y 20, both from x 0 to x 100.
     */
    public void draw(Canvas canvas, RectF rect) {
        if (drawMode == UNDERLINE) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        } else if (drawMode == STRIKE_THROUGH) {
            canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }
}
