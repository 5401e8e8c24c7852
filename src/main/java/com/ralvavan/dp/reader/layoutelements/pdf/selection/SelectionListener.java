/*
 * Receives a SelectionDetector's progress: each new selection while it grows, the finished
 * selection, and each state change with its history.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * Told by a {@link SelectionDetector} while text is being selected.
 */
public interface SelectionListener {

    /**
     * Called on every reselection, including with an empty selection when the page has no text.
     */
    void onSelectionChanged(Selection selection);

    /**
     * The finger or a cursor was lifted: the selection is complete.
     */
    void onSelectionEnded(Selection selection);

    /**
     * @param states the states passed through since the detector was last idle, oldest first
     */
    void onStateChanged(List<SelectionDetector.State> states, SelectionDetector.State newState);
}
