/*
 * Groups an article's layouts in a package-visible list that the model fills in place and the
 * getter hands out without copying.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a document, with one layout per device orientation it supports.
 */
public class Article
{
    final List<Layout> _layouts = new ArrayList<Layout>();

    public List<Layout> getLayouts()
    {
        return _layouts;
    }
}
