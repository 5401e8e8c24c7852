/*
 * Unchanging holder of one selection's text, line rects and end points, as built by
 * SelectionModel.select.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Text selected on a page: the text, one rect per line and the centres of its first and last
 * glyphs, all as fractions of the page's width and height. A selection without text has neither
 * rects nor points.
 */
public class Selection {

    private final String text;

    private final RectF[] rects;

    private final PointF[] points;

    /**
     * The arrays are stored as given and the getters return them as they are, so a change made to
     * one of them reaches this selection.
     */
    public Selection(String text, RectF[] rects, PointF[] points) {
        this.text = text;
        this.rects = rects;
        this.points = points;
    }

    public String getText() {
        return text;
    }

    public RectF[] getRects() {
        return rects;
    }

    public PointF[] getPoints() {
        return points;
    }
}
