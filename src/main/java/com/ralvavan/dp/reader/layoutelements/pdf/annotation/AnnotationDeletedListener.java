/*
 * SelectionHelper sends this to every registered listener after the action mode removes an
 * annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

/**
 * Told through DispatchListenersManager when an annotation has been marked deleted.
 */
public interface AnnotationDeletedListener {

    void onAnnotationDeleted(Annotation annotation);
}
