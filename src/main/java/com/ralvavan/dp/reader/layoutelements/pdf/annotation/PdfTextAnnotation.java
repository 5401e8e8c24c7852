/*
 * Gives the annotation bar a location for each annotation; the location is the page path set
 * through setPath.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

/**
 * {@link MarkupAnnotation} under the name the annotation bar uses; every annotation is one.
 */
public interface PdfTextAnnotation extends MarkupAnnotation {

    /**
     * Where the reader goes back to the annotation: its page's location.
     */
    default String getLocation() {
        return getPath();
    }
}
