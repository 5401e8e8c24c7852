/*
 * Describes how one page is laid out in its view, giving annotations the bounds they need to place
 * page-fraction rects. The size is fixed at construction, while zoom, orientation and offsets
 * change in place. snapshot therefore hands out a copy that later changes don't reach. equals and
 * hashCode cover all six fields, so two contexts are equal only when every value matches.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

import java.util.Objects;

/**
 * How a page is shown: the size of its view, zoom, orientation and the offset of the page in the
 * view. Annotations turn their page fractions into view positions with it.
 */
public class DisplayContext {

    private final int width;

    private final int height;

    /**
     * Starts at 1; getBounds doesn't read it, so the bounds depend only on size and offset.
     */
    private float zoom = 1;

    private int orientation;

    private int offsetX;

    private int offsetY;

    public DisplayContext(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public DisplayContext snapshot() {
        DisplayContext copy = new DisplayContext(width, height, orientation);
        copy.zoom = zoom;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        return copy;
    }

    /**
     * The page in view coordinates.
     */
    public RectF getBounds() {
        // Example: a 300 by 400 page offset to (10, 20) gives the bounds (10, 20, 310, 420).
        return new RectF(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplayContext))
            return false;

        DisplayContext other = (DisplayContext) o;
        return width == other.width && height == other.height && zoom == other.zoom
                && orientation == other.orientation && offsetX == other.offsetX && offsetY == other.offsetY;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, zoom, orientation, offsetX, offsetY);
    }
}
