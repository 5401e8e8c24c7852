/*
 * Callback that receives the SimpleCursorManager whose cursor is moving or has been released.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when the user drags a selection cursor and when he lets it go.
 */
public interface CursorListener {

    void onCursorMoved(SimpleCursorManager manager);

    void onCursorReleased(SimpleCursorManager manager);
}
