/*
 * Supplies the paint styles for text markup: a blue fill for highlights, red two-pixel stroke
 * styles for underline and strike-through, and a set of ARGB colour constants. decorate wraps an
 * annotation in a HighlightAnnotation only when it is not one already. The line styles and the
 * current style are built once per tool and handed out as shared instances, while getStyle builds
 * a new fill style on each call.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.markup;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

public class HighlightTool implements MarkupTool {

    /**
     * Color.argb takes alpha first: 140 of 255 is about 55% opaque, YELLOW's 128 is about 50%, and
     * BLACK at 255 is fully opaque.
     */
    public static final int SLATE = Color.argb(140, 119, 136, 153);
    public static final int BLUE = Color.argb(140, 115, 205, 255);
    public static final int PINK = Color.argb(140, 255, 160, 230);
    public static final int GREEN = Color.argb(140, 195, 255, 75);
    public static final int BLACK = Color.argb(255, 0, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 101);

    /**
     * This is an alias and holds the same int as BLUE.
     */
    public static final int DEFAULT = BLUE;

    /**
     * Field initializers run before the constructor body, so this style already exists when the
     * constructor copies it into currentStyle.
     */
    private HighlightPaint defaultStyle = createFillStyle();
    private HighlightPaint underlineStyle;
    private HighlightPaint crossOutStyle;
    private HighlightPaint currentStyle;

    public HighlightTool() {

        Paint underlinePaint = new Paint();
        underlinePaint.setColor(Color.argb(255, 255, 0, 0));
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setStrokeWidth(2);

        underlineStyle = new HighlightPaint(underlinePaint);
        // Each line style sets its own draw mode: this one underlines, the cross-out style strikes
        // through; their paint settings are identical.
        underlineStyle.setDrawMode(HighlightPaint.UNDERLINE);

        Paint crossOutPaint = new Paint();
        crossOutPaint.setColor(Color.argb(255, 255, 0, 0));
        crossOutPaint.setStyle(Paint.Style.STROKE);
        crossOutPaint.setStrokeWidth(2);

        crossOutStyle = new HighlightPaint(crossOutPaint);
        crossOutStyle.setDrawMode(HighlightPaint.STRIKE_THROUGH);

        currentStyle = defaultStyle;
    }


    @Override
    public MarkupAnnotation decorate(MarkupAnnotation oldAnnotation, SelectionModel select, HighlightPaint paint) {
        // An annotation that already reports HighlightAnnotation is returned as is, and select and
        // paint then go unused.
        if (!oldAnnotation.isInstance(HighlightAnnotation.class)) {
            oldAnnotation = new HighlightAnnotation(oldAnnotation, select, paint);
        }
        return oldAnnotation;
    }

    @Override
    public HighlightPaint getStyle() {
        // Returns a new instance on each call, unlike getCurrentStyle, which returns the one
        // shared instance.
        return createFillStyle();
    }

    private HighlightPaint createFillStyle() {
        Paint fillPaint = new Paint();
        fillPaint.setColor(BLUE);
        fillPaint.setStyle(Paint.Style.FILL);

        return new HighlightPaint(fillPaint);
    }

    public HighlightPaint getCurrentStyle() {
        return currentStyle;
    }

    public HighlightPaint getCrossOutStyle() {
        return crossOutStyle;
    }

    public HighlightPaint getUnderlineStyle() {
        return underlineStyle;
    }

}
