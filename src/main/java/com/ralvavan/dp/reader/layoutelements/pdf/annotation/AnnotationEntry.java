/*
 * Pairs a row id with an annotation; AnnotationItemView shows the annotation's text and loads its
 * preview image by the id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

public class AnnotationEntry {

    private String id;

    private Annotation annotation;

    public AnnotationEntry(String id, Annotation annotation) {
        this.id = id;
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public String getId() {
        return id;
    }
}
