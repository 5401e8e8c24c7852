/*
 * Carries a page's backgrounds, thumbnails and position in package-visible fields that the model
 * fills directly. Only getters are public, and the list is returned without copying.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a layout: its background elements (PDF pages, one per page of the spread), its
 * thumbnail files ("a.jpg;b.jpg" for one per page of the spread, "" when it has none), its
 * article's index and its own index in that article.
 */
public class Page
{
    /**
     * Kept in spread order; SpreadHelper adds a position in the spread to _firstPageNumber to
     * number each background.
     */
    final List<LayoutElementDescription> _backgroundElements = new ArrayList<LayoutElementDescription>();
    String _thumbnailFilePath = "";
    /**
     * Both indices default to 0 until set, so an unfilled page reads as the first page of the
     * first article.
     */
    int _articleIndex;
    int _indexInArticle;
    /**
     * Display number of the page's first background page, counted from 1 over the layout.
     */
    int _firstPageNumber;

    public List<LayoutElementDescription> getBackgroundElements()
    {
        return _backgroundElements;
    }

    public String getThumbnailFilePath()
    {
        return _thumbnailFilePath;
    }

    public int getArticleIndex()
    {
        return _articleIndex;
    }

    public int getIndexInArticle()
    {
        return _indexInArticle;
    }
}
