/*
 * Keeps two draggable handle views on the ends of a text selection inside a page view. showCursors
 * works out the text points from the annotation's first and last rect, attaches the handles to the
 * page view and places them by their anchors. While a handle is dragged, its onTouchEvent writes
 * the shared positions array in place and reports moves and releases to the listener, which can
 * read copies through getCursorPositions. The constructor must run before any touch, because it
 * gives each handle its manager and its index into positions. show and hide only change
 * visibility; showCursors and hideCursors attach and detach the views.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;

/**
 * The two handles at the start and the end of a selection, laid in the page view above the
 * overlay; dragging one moves that end of the selection.
 */
public class SimpleCursorManager {

    /**
     * Each handle's index is its place in this array, so cursors[0] follows the start point and
     * cursors[1] the end point in positions.
     */
    private final SelectionCursor[] cursors;

    private final CursorListener listener;

    /**
     * The text point of each cursor in the page view: just inside the first and the last rect.
     */
    private final PointF[] positions = { new PointF(), new PointF() };

    /**
     * Set by showCursors and cleared by hideCursors; show and hide leave it unchanged.
     */
    private boolean showingCursors;

    public SimpleCursorManager(SelectionCursor[] cursors, CursorListener listener) {
        this.cursors = cursors;
        this.listener = listener;

        // Each handle needs this back-link, because onTouchEvent reaches positions and the
        // listener through its manager.
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].manager = this;
            cursors[i].index = i;
        }
    }

    /**
     * Puts the cursors at the ends of the annotation's rects; without rects they are hidden.
     */
    public void showCursors(MarkupAnnotation annotation, ViewGroup parent, SelectionModel page, DisplayContext displayContext) {
        RectF[] rects = annotation == null ? null : annotation.getRects();

        // A null parent, a null annotation or an empty rect list all detach both handles instead
        // of placing them.
        if (parent == null || rects == null || rects.length == 0) {
            hideCursors(annotation, parent, page);
            return;
        }

        RectF first = rects[0];
        RectF last = rects[rects.length - 1];
        // Each point lies one unit inside its rect: a first rect with left 10 and bottom 40 gives
        // (11, 39), and a last rect with right 200 and bottom 80 gives (199, 79).
        positions[0].set(first.left + 1, first.bottom - 1);
        positions[1].set(last.right - 1, last.bottom - 1);

        for (SelectionCursor cursor : cursors) {
            // A handle is re-added only when its parent changes, so repeated calls just move it;
            // it is detached first because an Android view can have only one parent.
            if (cursor.getParent() != parent) {
                removeFromParent(cursor);
                // The layout size is the touch area, so the whole area takes touches, not only the
                // image.
                parent.addView(cursor, new ViewGroup.LayoutParams(cursor.touchWidth, cursor.touchHeight));
            }
            cursor.moveTo(positions[cursor.index]);
        }
        showingCursors = true;
    }

    /**
     * Detaches both handles from whatever holds them, whatever the arguments are.
     */
    public void hideCursors(MarkupAnnotation annotation, ViewGroup parent, SelectionModel page) {
        for (SelectionCursor cursor : cursors)
            removeFromParent(cursor);

        showingCursors = false;
    }

    public boolean isShowingCursors() {
        return showingCursors;
    }

    /**
     * Raises the handles above views added to the same parent after them.
     */
    public void refreshCursors() {
        for (SelectionCursor cursor : cursors)
            cursor.bringToFront();
    }

    public void show() {
        for (SelectionCursor cursor : cursors)
            cursor.setVisibility(View.VISIBLE);
    }

    public void hide() {
        for (SelectionCursor cursor : cursors)
            cursor.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns copies, so callers cannot move the points that the handles drag.
     */
    public PointF[] getCursorPositions() {
        return new PointF[] { new PointF(positions[0].x, positions[0].y), new PointF(positions[1].x, positions[1].y) };
    }

    /**
     * A view that is already detached is left as it is.
     */
    private static void removeFromParent(View view) {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * A handle: an image in a touch area, put so that its anchor lies on the text point.
     */
    public static class SelectionCursor extends ImageView {

        private final int width;

        private final int height;

        private final int touchWidth;

        private final int touchHeight;

        /**
         * A fraction of the view's size; at 0 the view's top-left corner lies on the text point.
         */
        private float anchorX;

        private float anchorY;

        private SimpleCursorManager manager;

        private int index;

        /**
         * Offset from the finger to the text point, kept while dragging.
         */
        private float dragX;

        private float dragY;

        /**
         * @param width       width of the image's box
         * @param height      height of the image's box
         * @param touchWidth  width of the view, the area that takes touches
         * @param touchHeight height of the view
         */
        public SelectionCursor(Context context, int width, int height, int touchWidth, int touchHeight) {
            super(context);
            this.width = width;
            this.height = height;
            this.touchWidth = touchWidth;
            this.touchHeight = touchHeight;
        }

        /**
         * @param scale   share of the image's box the image takes
         * @param gravity where the image lies in the view
         */
        public SelectionCursor setImage(int resId, float scale, int gravity) {
            Rect image = new Rect();
            // Centres or aligns the scaled image box inside the touch area: width 20, scale 0.5
            // and touchWidth 40 with CENTER_HORIZONTAL give left 15 and right 25.
            Gravity.apply(gravity, (int) (width * scale), (int) (height * scale), new Rect(0, 0, touchWidth, touchHeight), image);

            setImageResource(resId);
            setScaleType(ScaleType.FIT_CENTER);
            // The padding holds the FIT_CENTER image inside that box; in the example, 15 on the
            // left and 40 - 25 = 15 on the right.
            setPadding(image.left, image.top, touchWidth - image.right, touchHeight - image.bottom);
            return this;
        }

        /**
         * The point of the view, as fractions of its size, that lies on the text.
         */
        public SelectionCursor setAnchor(float anchorX, float anchorY) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            return this;
        }

        private void moveTo(PointF point) {
            // With anchorX 0.5, touchWidth 40 and point.x 100, the view's left edge goes to 80.
            setX(point.x - anchorX * touchWidth);
            setY(point.y - anchorY * touchHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The finger in the parent's coordinates, which stay right while the view moves.
            float x = getX() + event.getX();
            float y = getY() + event.getY();
            PointF position = manager.positions[index];

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The offset is fixed at touch-down so the handle does not jump onto the
                    // finger: a point at x 100 touched at 110 gives dragX -10, and a finger then
                    // at 150 puts the point at 140.
                    dragX = position.x - x;
                    dragY = position.y - y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // This writes into the manager's array in place, so getCursorPositions reports
                    // the dragged point.
                    position.set(x + dragX, y + dragY);
                    moveTo(position);
                    manager.listener.onCursorMoved(manager);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    manager.listener.onCursorReleased(manager);
                    break;
            }
            // Every event is taken, so the rest of the gesture keeps coming to this handle.
            return true;
        }
    }
}
