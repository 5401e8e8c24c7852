/*
 * Wraps a markup annotation with a fill paint through AnnotationDecorator, which forwards
 * annotation calls to the wrapped one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

/**
 * The text filled with a colour.
 */
public class HighlightAnnotation extends AnnotationDecorator {

    /**
     * @param page the text's page; the wrapped annotation already knows it
     */
    public HighlightAnnotation(MarkupAnnotation wrapped, SelectionModel page, HighlightPaint paint) {
        super(wrapped, paint);
    }

    /**
     * Returns the same object as getPaint, under the name that highlight code uses.
     */
    public HighlightPaint getHighlightPaint() {
        return getPaint();
    }
}
