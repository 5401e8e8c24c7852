package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

/**
 * {@link MarkupAnnotation} under the name the store and the action mode use.
 */
public interface Annotation2 extends MarkupAnnotation {
}
