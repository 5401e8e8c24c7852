/*
 * Converts density-independent pixels to physical pixels with the display's density.
 */
package com.ralvavan.utils;

import android.content.Context;

public class Pixels
{
    public static int convertDipsToPixels(Context context, int dips)
    {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dips at
        // density 1.75 is 17.5, which becomes 18.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
