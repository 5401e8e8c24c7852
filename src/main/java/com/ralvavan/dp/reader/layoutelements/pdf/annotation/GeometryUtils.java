/*
 * Converts rects and points between absolute coordinates and fractions of an outer rect's width
 * and height; only the outer size is used, not its position.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

public class GeometryUtils {

    public static RectF normalize(RectF outer, RectF inner) {
        // With outer (0, 0, 800, 600), an inner left of 200 gives 0.25 and an inner top of 150
        // gives 0.25.
        float left = safeRatio(outer.right - outer.left, inner.left);
        float top = safeRatio(outer.bottom - outer.top, inner.top);
        float right = safeRatio(outer.right - outer.left, inner.right);
        float bottom = safeRatio(outer.bottom - outer.top, inner.bottom);

        return new RectF(left, top, right, bottom);
    }

    public static RectF denormalize(RectF outer, RectF inner) {
        float left = (outer.right - outer.left) * inner.left;
        float right = (outer.right - outer.left) * inner.right;
        float top = (outer.bottom - outer.top) * inner.top;
        float bottom = (outer.bottom - outer.top) * inner.bottom;

        return new RectF(left, top, right, bottom);
    }

    public static RectF[] normalize(RectF outer, RectF[] inner) {
        // Null or empty input gives null rather than an empty array.
        RectF[] normalized = null;

        if (inner != null && inner.length > 0) {
            normalized = new RectF[inner.length];

            for (int i = 0, l = inner.length; i < l; i++) {
                normalized[i] = normalize(outer, inner[i]);
            }
        }

        return normalized;
    }

    public static RectF[] denormalize(RectF outer, RectF[] inner) {
        // Unlike normalize, this requires inner to be non-null.
        RectF[] denormalized = new RectF[inner.length];

        for (int i = 0, l = inner.length; i < l; i++)
            denormalized[i] = denormalize(outer, inner[i]);

        return denormalized;
    }

    /**
     * Arguments come in the order width, x, height, y; the result holds x/width and y/height, each
     * 0 when its size is not positive.
     */
    public static PointF toPointF(float width, float x, float height, float y) {
        float px = safeRatio(width, x);
        float py = safeRatio(height, y);

        return new PointF(px, py);
    }

    /**
     * The divisor comes first; a zero or negative divisor gives 0 instead of an infinite or NaN
     * ratio.
     */
    public static float safeRatio(float divisor, float dividend) {
        if (divisor <= 0)
            return 0;

        return dividend / divisor;
    }
}
