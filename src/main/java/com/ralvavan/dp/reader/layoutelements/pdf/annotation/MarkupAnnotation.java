package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

import java.io.File;
import java.util.List;

/**
 * A text annotation on a PDF page, as the overlay, the action mode, the store and the annotation
 * bar see it; {@link Annotation2} and {@link PdfTextAnnotation} are this same type under the names
 * those callers use, and every annotation is all three. {@link TextAnnotation} holds the data; a
 * highlight, underline or cross-out wraps it ({@link AnnotationDecorator}) and passes these calls
 * on to it. Points and rects are kept as fractions of the page.
 */
public interface MarkupAnnotation extends Annotation {

    /**
     * The text annotation under the decorations.
     */
    Annotation2 getBaseAnnotation();

    /**
     * The annotation that holds what the store writes: the base annotation.
     */
    default Annotation2 getSyncAnnotation() {
        return getBaseAnnotation();
    }

    /**
     * The decorations, innermost first, without the text annotation.
     */
    List<BaseAnnotation> getBaseAnnotations();

    default <A extends BaseAnnotation> A getDecoration(Class<A> clazz) {
        return findAnnotation(clazz);
    }

    default boolean hasDecoration(Class<?> clazz) {
        return isInstance(clazz);
    }

    default boolean hasAnnotationOf(Class<?> clazz) {
        return isInstance(clazz);
    }

    File getPdfSource();

    /**
     * Centres of the first and the last selected glyph; null without selected text.
     */
    PointF[] getRatios();

    Selection getSelection();

    /**
     * One rect per line of the text, in the page view; null until the text is found on the page.
     */
    RectF[] getRects();

    void setNormalizedRects(RectF[] rects);

    String getSelectedText();

    default String getNoteTitle() {
        return getTitle();
    }

    default String getNoteText() {
        return getNote();
    }

    String getNote();

    void setNote(String note);

    String getUserId();

    void setUserId(String userId);

    String getRefId();

    void setRefId(String refId);

    /**
     * The page's location in the reader.
     */
    String getPath();

    void setPath(String path);

    String getMetadata();

    void setMetadata(String metadata);

    Long getCreationDate();

    void setCreationDate(Long creationDate);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);

    default void setModifiedTime(long modifiedTime) {
        setModificationDate(modifiedTime);
    }

    boolean isDeleted();

    void setDeleted(boolean deleted);

    void setPage(SelectionModel page);

    void setDisplayContext(DisplayContext displayContext);

    void setSelection(Selection selection, DisplayContext displayContext);
}
