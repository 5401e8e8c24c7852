/*
 * Implements Annotation as a link in a wrapping chain, where each instance may hold an inner
 * annotation that it forwards to. Setters write through to the inner annotation and also keep a
 * local copy. Getters read from the inner annotation whenever one exists, so values come from the
 * innermost link. Drawing, type checks and searches walk the chain from the outside in, while
 * chain lists it from the inside out. Equality and hashing go by the id, which also comes from the
 * innermost link.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for annotations wrapping another annotation; most calls are forwarded
 * to the wrapped annotation when there is one.
 *
 * @param <T> type of the wrapped annotation
 */

public abstract class BaseAnnotation<T extends Annotation> implements Annotation {

    /**
     * The inner annotation; when it is null, this instance answers from its own fields.
     */
    protected T wrapped;

    private boolean enabled;

    /**
     * Defaults to the construction time, but a wrapping instance reports the inner annotation's
     * value instead.
     */
    protected long createdAt = System.currentTimeMillis();

    protected long modifiedAt;


    protected boolean working;

    private String author;

    protected String title;

    protected String text;

    protected String id;

    private String reference;

    protected HighlightPaint paint;

    public BaseAnnotation(T wrapped, HighlightPaint paint) {
        this.wrapped = wrapped;
        this.paint = paint;
        // A new wrapper does not pass working = false to the inner annotation; only setWorking
        // forwards it.
        working = false;
    }

    @Override
    public String getTitle() {
        return wrapped != null ? wrapped.getTitle() : title;
    }

    @Override
    public void setTitle(String title) {
        if (wrapped != null)
            wrapped.setTitle(title);

        // The local copy is kept even when the value is forwarded; it is what getTitle returns if
        // this instance wraps nothing.
        this.title = title;
    }

    @Override
    public String getText() {
        return wrapped != null ? wrapped.getText() : text;
    }

    @Override
    public void setText(String text) {
        if (wrapped != null)
            wrapped.setText(text);

        this.text = text;
    }

    @Override
    public boolean isInstance(Class clazz) {
        // Checks this object first, then the wrapped one if there is one.
        return clazz.isInstance(this) || (wrapped != null && wrapped.isInstance(clazz));
    }

    @Override
    public void draw(Canvas canvas) {
        // With nothing wrapped, nothing is drawn here.
        if (wrapped != null)
            wrapped.draw(canvas);
    }

    @Override
    public List<BaseAnnotation> chain() {
        // Builds the list innermost first: if A wraps B and B wraps nothing, B returns [B] and A
        // appends itself, giving [B, A]. A null list from the inner annotation starts a new one.
        List<BaseAnnotation> chain = null;

        if (wrapped != null)
            chain = wrapped.chain();

        if (chain == null)
            chain = new ArrayList<BaseAnnotation>();

        chain.add(this);

        return chain;
    }

    public HighlightPaint getPaint() {
        return paint;
    }

    @Override
    public final String getId() {
        // Final, so every link reports the innermost id, although setId still stores a local copy
        // on each link.
        return wrapped != null ? wrapped.getId() : id;
    }

    @Override
    public Annotation getRoot() {
        // An instance that wraps nothing returns null here.
        return wrapped != null ? wrapped.getRoot() : null;
    }

    @Override
    public <A extends BaseAnnotation> A findAnnotation(Class<A> clazz) {
        // Searches from this instance inward and returns the outermost match, or null when no link
        // in the chain matches.
        return clazz.isInstance(this) ? (A) this : wrapped != null ? wrapped.findAnnotation(clazz) : null;
    }

    @Override
    public <A extends Annotation> A findRootAnnotation(Class<A> clazz) {
        // Same outside-in search as findAnnotation, but bounded by any Annotation.
        if (clazz.isInstance(this))
            return (A) this;

        return wrapped != null ? wrapped.findRootAnnotation(clazz) : null;
    }

    @Override
    public void setId(String id) {
        if (wrapped != null)
            wrapped.setId(id);

        this.id = id;
    }

    @Override
    public void setWorking(boolean working) {
        if (wrapped != null)
            wrapped.setWorking(working);

        this.working = working;
    }

    @Override
    public void setModifiedAt(long modifiedAt) {
        if (wrapped != null)
            wrapped.setModifiedAt(modifiedAt);

        this.modifiedAt = modifiedAt;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        if (wrapped != null)
            wrapped.setCreatedAt(createdAt);

        this.createdAt = createdAt;
    }

    @Override
    public long getModifiedAt() {
        return wrapped != null ? wrapped.getModifiedAt() : modifiedAt;
    }

    @Override
    public long getCreatedAt() {
        return wrapped != null ? wrapped.getCreatedAt() : createdAt;
    }

    @Override
    public boolean isWorking() {
        return wrapped != null ? wrapped.isWorking() : working;
    }

    @Override
    public void setEnabled(Boolean enabled) {
        if (wrapped != null)
            wrapped.setEnabled(enabled);

        this.enabled = enabled;
    }

    @Override
    public void setAuthor(String author) {
        if (wrapped != null)
            wrapped.setAuthor(author);

        this.author = author;
    }

    @Override
    public void setReference(String reference) {
        if (wrapped != null)
            wrapped.setReference(reference);

        this.reference = reference;
    }

    @Override
    public String getReference() {
        return wrapped != null ? wrapped.getReference() : reference;
    }

    @Override
    public String getAuthor() {
        return wrapped != null ? wrapped.getAuthor() : author;
    }

    @Override
    public boolean equals(Object o) {
        // Identity first, then equal ids; an annotation without an id equals only itself.
        boolean equals = super.equals(o);
        if (!equals && (o instanceof Annotation)) {
            return this.getId() != null && this.getId().equals(((Annotation)o).getId());
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Equal ids hash alike, as equals asks; without an id, the identity hash.
        return getId() != null ? getId().hashCode() : super.hashCode();
    }
}
