/*
 * Contract for a page annotation that draws itself, carries an id, text fields and timestamps, and
 * may sit in a chain of wrapping annotations walked by isInstance, getRoot, the find methods and
 * chain.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import java.util.List;

public interface Annotation {
    void draw(Canvas canvas);

    boolean isValidFor(boolean partial);

    String getId();

    void setId(String id);

    boolean isInstance(Class clazz);

    Annotation getRoot();

    <A extends Annotation> A findRootAnnotation(Class<A> clazz);

    <A extends BaseAnnotation> A findAnnotation(Class<A> clazz);

    void setTitle(String title);

    void setText(String text);

    void setCreatedAt(long createdAt);

    void setModifiedAt(long modifiedAt);

    void setWorking(boolean working);

    boolean isWorking();

    void setEnabled(Boolean enabled);

    void setAuthor(String author);

    String getAuthor();

    void setReference(String reference);

    String getReference();

    String getTitle();

    String getText();

    long getCreatedAt();

    long getModifiedAt();

    List<BaseAnnotation> chain();

    /**
     * AnnotationOverlay's list lookups and removals go through this, and BaseAnnotation treats
     * equal ids as equal.
     */
    @Override
    boolean equals(Object o);
}
