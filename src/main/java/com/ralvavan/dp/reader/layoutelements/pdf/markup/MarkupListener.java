/*
 * Callbacks that report markup changes: an annotation updated along with whether it is stored,
 * removed or deselected, plus dismiss and clear signals.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.markup;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

public interface MarkupListener {

    /**
     * TextSelectionController.applyColor maps both DEFAULT and NONE to HighlightTool.DEFAULT.
     */
    public static enum HighlightColor {
        BLUE,
        GREEN,
        PINK,
        YELLOW,
        DEFAULT,
        NONE
    }

    void onAnnotationUpdated(Annotation annotation, Boolean isOnDb);

    void onAnnotationRemoved(Annotation annotation);

    void onDismissed();

    void onCleared();

    public void onAnnotationDeselected(Annotation annotation);
}
