/*
 * Receives the snapshot that SelectionHelper.requestDisplayContext posts to the main thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface DisplayContextCallback {

    void onDisplayContextReady(DisplayContext displayContext);
}
