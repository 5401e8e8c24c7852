/*
 * Static colour conversions on packed 32-bit ints: moving the alpha byte between the top and
 * bottom positions, and scaling brightness through HSV.
 */
package com.ralvavan.utils;

import android.graphics.Color;

public class ColorUtils
{
    /**
     * 0xAARRGGBB to 0xRRGGBBAA.
     */
    public static int ARGToRGBA(int argb)
    {
        // The unsigned shift keeps alpha from being sign-extended: 0x80FF0000 gives 0xFF000000 |
        // 0x80, which is 0xFF000080.
        return (argb << 8) | (argb >>> 24);
    }

    /**
     * 0xRRGGBBAA to 0xAARRGGBB.
     */
    public static int RGBAToARGB(int rgba)
    {
        // 0xFF000080 gives 0x00FF0000 | 0x80000000, which is 0x80FF0000, the inverse of the method
        // above.
        return (rgba >>> 8) | (rgba << 24);
    }

    /**
     * Multiplies the colour's brightness (HSV value) by factor, up to full brightness; alpha is
     * kept.
     */
    public static int scaleLuminosity(int color, float factor)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Factors below 1 darken; the clamp only caps brightening, so a value of 0.6 times 2 gives
        // 1.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
