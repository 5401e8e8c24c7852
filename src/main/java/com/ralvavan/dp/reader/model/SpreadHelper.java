/*
 * Turns a page's first display number into per-page captions.
 */
package com.ralvavan.dp.reader.model;

/**
 * Helpers over spreads.
 */
public class SpreadHelper
{
    /**
     * Caption of the page at indexInSpread in the given page: its display number ("3"), or "" for
     * no page.
     */
    public static String getPageCaptionForDisplay(Page page, int indexInSpread)
    {
        // Adds the position to the first number: with _firstPageNumber 5, index 1 gives "6".
        return page == null ? "" : String.valueOf(page._firstPageNumber + indexInSpread);
    }
}
