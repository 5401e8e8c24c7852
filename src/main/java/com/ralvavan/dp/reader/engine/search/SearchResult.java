/*
 * Plain holder filled field by field; only the three ids have getters, and the rest are read as
 * public fields.
 */
package com.ralvavan.dp.reader.engine.search;

/**
 * A page found by PageSearchIndex: its article, spread and page-in-spread ids, its PDF page, paths,
 * caption and the matched text's snippet.
 */
public class SearchResult
{
    /**
     * The text that was searched for.
     */
    public String query;
    public int articleId;
    public String layoutCode;
    public int spreadId;
    public int pageId;
    public int indexInPdf;
    public String pdfPath;
    public String previewPath;
    public String snippet;
    public String caption;

    public int getArticleId()
    {
        return articleId;
    }

    public int getSpreadId()
    {
        return spreadId;
    }

    public int getPageId()
    {
        return pageId;
    }
}
