/*
 * Extends a page with a mutable size and a package-visible list of foreground elements. Both are
 * created with the spread and filled in place.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page as the reader shows it: its size and, over its backgrounds, its other layout elements
 * (web views).
 */
public class Spread extends Page
{
    /**
     * Final, so the Size object is always the same one; its width and height start at 0 until
     * filled.
     */
    final Constants.Size _size = new Constants.Size();
    final List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();

    public Constants.Size getSize()
    {
        return _size;
    }

    public List<LayoutElementDescription> getLayoutElements()
    {
        return _layoutElements;
    }
}
