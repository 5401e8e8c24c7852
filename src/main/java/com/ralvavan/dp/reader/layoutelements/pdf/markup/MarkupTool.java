package com.ralvavan.dp.reader.layoutelements.pdf.markup;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

/**
 * Decorates a {@link MarkupAnnotation} with additional markup (Decorator Pattern).
 */
public interface MarkupTool {

    /**
     * Adds this tool's decoration to an existing {@link MarkupAnnotation}.
     *
     * @param oldAnnotation the source annotation to decorate
     * @param select        the content selection state
     * @param paint         the style definition for decoration
     * @return the decorated annotation
     * @see com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation
     */
    MarkupAnnotation decorate(MarkupAnnotation oldAnnotation, SelectionModel select, HighlightPaint paint);

    /**
     * HighlightTool builds a new fill paint on every call, so a caller can change the returned
     * paint without affecting later calls.
     */
    HighlightPaint getStyle();

}
