/*
 * Built only through open, which hands the file to AVEDocumentLoader; the loader fills the
 * articles and may replace the id and the shipped search index path while reading the description.
 * The constructor derives the document folder, the local search database path and the default id
 * from the file. getPage chooses a layout by the screen's orientation, and the search methods
 * check on disk, on every call, whether the shipped or local database is present.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;

import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A document the reader opens: a PDF file, or a document folder described by its document.xml
 * (the format is given in AVEDocumentLoader). It holds its articles, the reader settings it was
 * opened with, and the places of its search index databases.
 */
public class AVEDocument
{
    private final Constants.AVEDocumentType _documentType;
    private final String _documentPath;
    private final String _localSearchDBPath;
    private final ReaderSettings _readerSettings;
    /**
     * The loader writes these package-private fields while loading; getArticles returns this same
     * list.
     */
    final List<Article> _articles = new ArrayList<Article>();
    String _issueId;
    String _searchDBPath;

    AVEDocument(Constants.AVEDocumentType documentType, File file, ReaderSettings readerSettings)
    {
        _documentType = documentType;
        // For "a/issue.pdf" the folder is "a", the local database is "a/issue.pdf.search.db" and
        // the id is "issue"; relative paths then resolve beside the PDF.
        _documentPath = documentType == Constants.AVEDocumentType.AVEDocumentTypePdf ? file.getParent() : file.getPath();
        _localSearchDBPath = file.getPath() + ".search.db";
        _readerSettings = readerSettings;
        // Only a lowercase trailing ".pdf" is removed, so "Issue.PDF" keeps its full name.
        _issueId = file.getName().replaceFirst("\\.pdf$", "");
    }

    /**
     * Opens the .pdf file or the document folder at path.
     */
    public static AVEDocument open(String path, ReaderSettings readerSettings) throws IOException, SAXException
    {
        // The absolute file always has a parent folder; a bare name such as "issue.pdf" would have
        // none.
        return AVEDocumentLoader.load(new File(path).getAbsoluteFile(), readerSettings);
    }

    public Constants.AVEDocumentType getDocumentType()
    {
        return _documentType;
    }

    /**
     * The document folder (for a PDF file, the folder that holds it).
     */
    public String getDocumentPath()
    {
        return _documentPath;
    }

    /**
     * The document's id: its description's id, else its file or folder name without ".pdf".
     */
    public String getIssueId()
    {
        return _issueId;
    }

    public ReaderSettings getReaderSettings()
    {
        return _readerSettings;
    }

    public List<Article> getArticles()
    {
        return _articles;
    }

    /**
     * The spread at spreadIndex of the article at articleIndex, in the article's layout for the
     * screen's orientation (else its first layout); null when there is none.
     */
    public Page getPage(Context context, int articleIndex, int spreadIndex)
    {
        if (articleIndex < 0 || articleIndex >= _articles.size())
        {
            return null;
        }
        // Any orientation other than landscape, square included, counts as vertical.
        int orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        Layout layout = null;
        for (Layout candidate : _articles.get(articleIndex).getLayouts())
        {
            // The first layout is taken, then replaced only while it does not match and a
            // candidate does: with vertical A, horizontal B and horizontal C in landscape, B wins.
            // A layout of orientation 0 never matches.
            if (layout == null || (layout.getLayoutDescription().getOrientation() != orientation
                    && candidate.getLayoutDescription().getOrientation() == orientation))
            {
                layout = candidate;
            }
        }
        // No layouts, or a spread index outside the chosen layout, gives null.
        if (layout == null || spreadIndex < 0 || spreadIndex >= layout.getPages().size())
        {
            return null;
        }
        return layout.getPages().get(spreadIndex);
    }

    /**
     * The search index database shipped with the document, when its description names one.
     */
    public String getSearchDBPath()
    {
        return _searchDBPath;
    }

    public boolean hasZaveSearchIndexDB()
    {
        return _searchDBPath != null && new File(_searchDBPath).exists();
    }

    /**
     * The search index database that the player builds from the PDF pages' text.
     */
    public String getLocalSearchDBPath()
    {
        return _localSearchDBPath;
    }

    /**
     * True when the document can be searched: it ships an index, or the local one was made.
     */
    public boolean hasSearchIndexDB()
    {
        return hasZaveSearchIndexDB() || new File(_localSearchDBPath).exists();
    }
}
