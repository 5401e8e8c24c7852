/*
 * Extends Syncable with an annotation's points, type bytes, RGBA string, parent, selected text and
 * note.
 */
package com.ralvavan.dp.sync;

import android.graphics.PointF;

public interface Annotation extends Syncable {
    public PointF[] getPoints();
    public byte[] getType();
    public String getRgba();
    public String getParent();

    public String getSelectedText();

    public String getNote();
}
