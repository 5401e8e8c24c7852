/*
 * Declares what every PDF text annotation offers: its place on the page, its text and its stored
 * fields. TextAnnotation answers these calls itself, and the decorators forward them to the
 * annotation they wrap, so a call on the outermost decoration reaches the same data. Rects go in
 * as page fractions through setNormalizedRects and come back in view coordinates from getRects,
 * which needs a display context.
 */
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
 * bar see it; {@link PdfTextAnnotation} is this same type under the name the bar uses, and every
 * annotation is both. {@link TextAnnotation} holds the data; a highlight, underline or cross-out
 * wraps it ({@link AnnotationDecorator}) and passes these calls on to it. Points and rects are kept
 * as fractions of the page.
 */
public interface MarkupAnnotation extends Annotation {

    /**
     * The text annotation under the decorations.
     */
    MarkupAnnotation getBaseAnnotation();

    /**
     * The decorations, innermost first, without the text annotation.
     */
    List<BaseAnnotation> getBaseAnnotations();

    /**
     * TextAnnotation reads this from its page, so a page must be set first.
     */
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

    /**
     * One rect per line, as fractions of the page; getRects turns them into view positions.
     */
    void setNormalizedRects(RectF[] rects);

    /**
     * The selection's text when there is a selection, otherwise the text kept with the annotation.
     */
    String getSelectedText();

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

    boolean isDeleted();

    void setDeleted(boolean deleted);

    void setPage(SelectionModel page);

    /**
     * Without a display context getRects gives null.
     */
    void setDisplayContext(DisplayContext displayContext);

    /**
     * In TextAnnotation the selection's rects replace the stored ones, so the selection must not
     * be null.
     */
    void setSelection(Selection selection, DisplayContext displayContext);
}
