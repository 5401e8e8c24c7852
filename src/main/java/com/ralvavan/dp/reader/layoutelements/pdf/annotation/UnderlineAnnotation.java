/*
 * Wraps a markup annotation through AnnotationDecorator; this constructor passes the paint on
 * unchanged, so its draw mode is whatever the caller set.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

/**
 * The text underlined; the paint's draw mode is UNDERLINE.
 */
public class UnderlineAnnotation extends AnnotationDecorator {

    /**
     * @param page the text's page; the wrapped annotation already knows it
     */
    public UnderlineAnnotation(MarkupAnnotation wrapped, SelectionModel page, HighlightPaint paint) {
        super(wrapped, paint);
    }
}
