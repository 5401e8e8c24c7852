/*
 * Decorates a MarkupAnnotation. Every data getter and setter is passed to the wrapped annotation,
 * so the state lives in one place however many decorators are stacked. draw adds this decorator's
 * paint over the rects it gets from the wrapped one. Decorators can wrap decorators:
 * getBaseAnnotation walks down to the innermost annotation, and getBaseAnnotations lists the
 * decorations of the chain.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

import java.io.File;
import java.util.List;

/**
 * A markup drawn with its paint over the rects of the annotation it wraps; the annotation's data
 * stays in the wrapped one, to which these calls go.
 */
public abstract class AnnotationDecorator extends BaseAnnotation<MarkupAnnotation> implements PdfTextAnnotation {

    protected AnnotationDecorator(MarkupAnnotation wrapped, HighlightPaint paint) {
        // BaseAnnotation keeps wrapped and paint, and they are read here as fields.
        super(wrapped, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base draws first, so this paint lies over whatever it draws.
        super.draw(canvas);

        // The rects come from the wrapped annotation, so every decorator in a chain paints the
        // same areas; null rects draw nothing more.
        RectF[] rects = getRects();
        if (rects != null) {
            for (RectF rect : rects)
                paint.draw(canvas, rect);
        }
    }

    @Override
    public boolean isValidFor(boolean partial) {
        return wrapped.isValidFor(partial);
    }

    @Override
    public List<BaseAnnotation> getBaseAnnotations() {
        // The chain starts with the text annotation, which is no decoration.
        List<BaseAnnotation> chain = chain();
        // remove(0) needs chain() to give a non-empty list that may be changed.
        chain.remove(0);
        return chain;
    }

    @Override
    public MarkupAnnotation getBaseAnnotation() {
        // Delegated down each layer until an annotation answers for itself.
        return wrapped.getBaseAnnotation();
    }

    @Override
    public File getPdfSource() {
        return wrapped.getPdfSource();
    }

    @Override
    public PointF[] getRatios() {
        return wrapped.getRatios();
    }

    @Override
    public Selection getSelection() {
        return wrapped.getSelection();
    }

    @Override
    public RectF[] getRects() {
        return wrapped.getRects();
    }

    @Override
    public void setNormalizedRects(RectF[] rects) {
        // Changing the rects here moves every decoration of the chain, since they all read them
        // from below.
        wrapped.setNormalizedRects(rects);
    }

    @Override
    public String getSelectedText() {
        return wrapped.getSelectedText();
    }

    @Override
    public String getNote() {
        return wrapped.getNote();
    }

    @Override
    public void setNote(String note) {
        wrapped.setNote(note);
    }

    @Override
    public String getUserId() {
        return wrapped.getUserId();
    }

    @Override
    public void setUserId(String userId) {
        wrapped.setUserId(userId);
    }

    @Override
    public String getRefId() {
        return wrapped.getRefId();
    }

    @Override
    public void setRefId(String refId) {
        wrapped.setRefId(refId);
    }

    @Override
    public String getPath() {
        return wrapped.getPath();
    }

    @Override
    public void setPath(String path) {
        wrapped.setPath(path);
    }

    @Override
    public String getMetadata() {
        return wrapped.getMetadata();
    }

    @Override
    public void setMetadata(String metadata) {
        wrapped.setMetadata(metadata);
    }

    @Override
    public Long getCreationDate() {
        return wrapped.getCreationDate();
    }

    @Override
    public void setCreationDate(Long creationDate) {
        wrapped.setCreationDate(creationDate);
    }

    @Override
    public Long getModificationDate() {
        return wrapped.getModificationDate();
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        wrapped.setModificationDate(modificationDate);
    }

    @Override
    public boolean isDeleted() {
        return wrapped.isDeleted();
    }

    @Override
    public void setDeleted(boolean deleted) {
        // Deleting through a decorator marks the wrapped annotation deleted.
        wrapped.setDeleted(deleted);
    }

    @Override
    public void setPage(SelectionModel page) {
        wrapped.setPage(page);
    }

    @Override
    public void setDisplayContext(DisplayContext displayContext) {
        wrapped.setDisplayContext(displayContext);
    }

    @Override
    public void setSelection(Selection selection, DisplayContext displayContext) {
        // The selection and display context go to the wrapped annotation; the decorator keeps
        // nothing of them.
        wrapped.setSelection(selection, displayContext);
    }
}
