/*
 * Tracks a selection on one page, made by touch or by cursors, as a small state machine, and asks
 * the page model for the text between two points. Each touch move or cursor update selects again,
 * from the anchor to the current point, and reports the result to the listener. The listener also
 * gets every state change, with the path taken since the last IDLE. It is told the selection has
 * ended when EXPANDING gives way to SELECTED.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touches on a page into a text selection: a touch selects the word under the finger and a
 * drag extends the selection to the word under it; the selection cursors extend it in the same way.
 * Touches reach it only while it is not IDLE.
 */
public class SelectionDetector {

    public enum State {
        IDLE,
        /** Waiting for a touch that starts a selection. */
        WAITING,
        /** A finger or a cursor is moving the selection. */
        EXPANDING,
        SELECTED
    }

    private final SelectionModel textProvider;

    private final SelectionListener listener;

    /**
     * States passed through since the last IDLE, oldest first; the list is cleared after IDLE has
     * been reported.
     */
    private final List<State> states = new ArrayList<>();

    private State state = State.IDLE;

    /**
     * Page point where the current touch began; every reselection runs from here to the finger.
     */
    private PointF anchor;

    private PointF[] cursorPositions;

    private Selection selection;

    public SelectionDetector(Context context, SelectionModel textProvider, SelectionListener listener) {
        this.textProvider = textProvider;
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    /**
     * Going from EXPANDING to SELECTED ends the selection.
     */
    public void setState(State newState) {
        State oldState = state;

        // Example: going IDLE, WAITING, EXPANDING, SELECTED reports [IDLE, WAITING, EXPANDING] at
        // SELECTED, and the following IDLE reports all four states before the list is cleared.
        states.add(oldState);
        state = newState;
        listener.onStateChanged(new ArrayList<>(states), newState);

        if (newState == State.IDLE)
            states.clear();

        // Sent after onStateChanged, and skipped when cancel has cleared the selection.
        if (oldState == State.EXPANDING && newState == State.SELECTED && selection != null)
            listener.onSelectionEnded(selection);
    }

    public Selection getSelection() {
        return selection;
    }

    /**
     * Leaves the state as it is. With no anchor, later moves do nothing, and lifting the finger
     * still reaches SELECTED but without onSelectionEnded.
     */
    public void cancel() {
        anchor = null;
        selection = null;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // The touch is scaled by the view's size into the units of the page model's glyph boxes.
        PointF point = GeometryUtils.toPointF(view.getWidth(), event.getX(), view.getHeight(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down starts a new selection from any state, first selecting the word under the
                // finger.
                anchor = point;
                setState(State.EXPANDING);
                select(anchor, point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.EXPANDING && anchor != null)
                    select(anchor, point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == State.EXPANDING)
                    setState(State.SELECTED);
                break;
        }
        // Every event is consumed, including actions not handled above.
        return true;
    }

    /**
     * @param positions the two cursors' points in the page view
     */
    public void setCursorPositions(PointF[] positions) {
        cursorPositions = positions;
    }

    /**
     * Selects the text between the cursors given to {@link #setCursorPositions}.
     */
    public void updateSelection(DisplayContext displayContext) {
        if (cursorPositions == null)
            return;

        // Uses the display context's size, not the view's, to convert the cursor points; the state
        // is left unchanged.
        int width = displayContext.getWidth();
        int height = displayContext.getHeight();
        select(GeometryUtils.toPointF(width, cursorPositions[0].x, height, cursorPositions[0].y),
                GeometryUtils.toPointF(width, cursorPositions[1].x, height, cursorPositions[1].y));
    }

    private void select(PointF from, PointF to) {
        // Every result, even an empty one, becomes the current selection and goes to the listener.
        selection = textProvider.select(from, to);
        listener.onSelectionChanged(selection);
    }
}
