/*
 * Wraps a markup annotation with the given paint through AnnotationDecorator, which passes
 * annotation calls on to the wrapped one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

/**
 * The text struck through.
 */
public class CrossOutAnnotation extends AnnotationDecorator {

    /**
     * @param page the text's page; the wrapped annotation already knows it
     */
    public CrossOutAnnotation(MarkupAnnotation wrapped, SelectionModel page, HighlightPaint paint) {
        super(wrapped, paint);
    }
}
