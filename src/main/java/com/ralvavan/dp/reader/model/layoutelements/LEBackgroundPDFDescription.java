/*
 * Describes one background PDF page by its file and page index, both fixed at construction; the
 * other element fields keep the base defaults.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A PDF page laid as a background of a spread: the PDF file and the page's index in it.
 */
public class LEBackgroundPDFDescription extends LayoutElementDescription
{
    private static final long serialVersionUID = 1L;

    private final FileSource _fileSource;
    private final int _pageIndex;

    public LEBackgroundPDFDescription(FileSource fileSource, int pageIndex)
    {
        _fileSource = fileSource;
        // Stored as given; the caller must pass an index that exists in the PDF, since none is
        // checked here.
        _pageIndex = pageIndex;
    }

    public FileSource getFileSource()
    {
        return _fileSource;
    }

    public int getPageIndex()
    {
        return _pageIndex;
    }
}
