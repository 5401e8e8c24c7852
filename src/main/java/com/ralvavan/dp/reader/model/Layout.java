/*
 * Binds a layout description to its pages. The description is fixed at construction, and the
 * package-visible page list is filled in place and returned without copying.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an article for one device orientation.
 */
public class Layout
{
    private final LayoutDescription _layoutDescription;
    final List<Page> _pages = new ArrayList<Page>();

    public Layout(LayoutDescription layoutDescription)
    {
        _layoutDescription = layoutDescription;
    }

    public LayoutDescription getLayoutDescription()
    {
        return _layoutDescription;
    }

    public List<Page> getPages()
    {
        return _pages;
    }
}
