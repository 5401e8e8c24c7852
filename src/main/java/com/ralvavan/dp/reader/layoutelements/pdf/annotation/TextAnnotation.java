/*
 * Holds one annotation's selection and stored fields, and answers every MarkupAnnotation call
 * itself as the root under any decorations. A selection made on screen provides its rects at once.
 * An annotation loaded from storage starts with only two points; once setPage and
 * setDisplayContext have been called, isValidFor selects the text between those points and takes
 * its rects. getRects places the page-fraction rects in the view through the current
 * DisplayContext, so a new context moves the drawn rects without changing the stored ones.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The text selected on a page and what is stored with it; decorations wrap it. A stored one
 * knows only its start and end points until a page is set, then finds its text there.
 */
public class TextAnnotation extends BaseAnnotation<MarkupAnnotation> implements PdfTextAnnotation {

    private SelectionModel page;

    private DisplayContext displayContext;

    private Selection selection;

    /**
     * Start and end points kept from storage; once a selection exists, getRatios prefers the
     * selection's points instead.
     */
    private PointF[] ratios;

    /**
     * One rect per line, as fractions of the page.
     */
    private RectF[] normalizedRects;

    private String userId;

    private String refId;

    private String path;

    private String note;

    private String metadata;

    /**
     * Both dates start at the moment of construction. The second initializer reads the first, so
     * the two hold the same value until one of them is set.
     */
    private Long creationDate = System.currentTimeMillis();

    private Long modificationDate = creationDate;

    private boolean deleted;

    /**
     * The page is set before setSelection so that getPdfSource works; the selection must not be
     * null, because its rects are read at once.
     */
    public TextAnnotation(Selection selection, DisplayContext displayContext, SelectionModel page) {
        super(null, null);
        this.page = page;
        setSelection(selection, displayContext);
    }

    /**
     * Leaves the selection, page and display context null, so getRects gives null until they are
     * supplied.
     */
    public TextAnnotation(PointF start, PointF end) {
        super(null, null);
        ratios = new PointF[] { start, end };
    }

    public Selection getTextSelection() {
        return selection;
    }

    @Override
    public boolean isInstance(Class clazz) {
        return clazz.isInstance(this);
    }

    @Override
    public Annotation getRoot() {
        return this;
    }

    @Override
    public boolean isValidFor(boolean partial) {
        // Loads a stored annotation's text on the first call only, because afterwards the
        // selection is set and this branch is skipped. It passes whatever display context was set
        // before, which may be null.
        if (selection == null && ratios != null && page != null)
            setSelection(page.select(ratios[0], ratios[1]), displayContext);

        // True only when the rects can be placed, which needs both normalized rects and a display
        // context. An empty selection has no rects, so it fails here.
        return getRects() != null;
    }

    @Override
    public MarkupAnnotation getBaseAnnotation() {
        return this;
    }

    @Override
    public List<BaseAnnotation> getBaseAnnotations() {
        // A new empty list on every call, because the text annotation has no decorations beneath
        // it.
        return new ArrayList<>();
    }

    @Override
    public File getPdfSource() {
        // Needs a page, from the first constructor or from setPage.
        return page.getPdfFile();
    }

    @Override
    public PointF[] getRatios() {
        // An empty selection has no points, so this can give null even after a selection has been
        // made.
        return selection != null ? selection.getPoints() : ratios;
    }

    @Override
    public Selection getSelection() {
        return selection;
    }

    @Override
    public RectF[] getRects() {
        if (normalizedRects == null || displayContext == null)
            return null;

        RectF bounds = displayContext.getBounds();
        // The loop shifts each rect from GeometryUtils.denormalize by the page's left and top in
        // the view. Example: bounds (10, 20, 310, 420) shift each rect by 10 and 20.
        RectF[] rects = GeometryUtils.denormalize(bounds, normalizedRects);
        for (RectF rect : rects)
            rect.offset(bounds.left, bounds.top);
        return rects;
    }

    @Override
    public void setNormalizedRects(RectF[] rects) {
        normalizedRects = rects;
    }

    @Override
    public String getSelectedText() {
        // Falls back to the inherited getText while there is no selection, as for a stored
        // annotation not yet matched to its page's text.
        return selection != null ? selection.getText() : getText();
    }

    @Override
    public void setPage(SelectionModel page) {
        this.page = page;
    }

    @Override
    public void setDisplayContext(DisplayContext displayContext) {
        this.displayContext = displayContext;
    }

    @Override
    public void setSelection(Selection selection, DisplayContext displayContext) {
        this.selection = selection;
        this.displayContext = displayContext;
        // The rects come from the new selection, so rects set earlier through setNormalizedRects
        // are replaced.
        normalizedRects = selection.getRects();
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public void setRefId(String refId) {
        this.refId = refId;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getMetadata() {
        return metadata;
    }

    @Override
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public Long getCreationDate() {
        return creationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Long getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
