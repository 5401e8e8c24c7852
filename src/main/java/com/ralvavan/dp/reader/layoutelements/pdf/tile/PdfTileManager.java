/*
 * Caches opened PDDocument objects by path in one process-wide instance, loading a file the first
 * time it is asked for and handing back the same object afterwards. openDocument chooses the
 * document that extractPageText reads, while renderPage takes its path directly. Every method
 * locks the instance, and a caller of document must hold that same lock while it uses the object,
 * as AVEDocumentLoader does. closeDocuments closes everything and empties both the cache and the
 * current document, so later calls load the files again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader's PDF files, opened once each with pdfbox-android (PDFBoxResourceLoader.init must
 * have run): the text of a page of the current document, and page images.
 */
public class PdfTileManager
{
    private static final PdfTileManager INSTANCE = new PdfTileManager();

    private final Map<String, PDDocument> _documents = new HashMap<String, PDDocument>();
    /**
     * Null until openDocument runs, and again after closeDocuments.
     */
    private PDDocument _current;

    public static PdfTileManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Makes the PDF file at path the current document, which extractPageText reads.
     */
    public synchronized void openDocument(String path) throws IOException
    {
        _current = document(path);
    }

    /**
     * The text of the current document's page at index (from 0), trimmed.
     */
    public synchronized String extractPageText(int index) throws IOException
    {
        PDFTextStripper stripper = new PDFTextStripper();
        // PDFTextStripper numbers pages from 1, so index 0 is page 1; the same start and end page
        // reads exactly one page.
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        return stripper.getText(_current).trim();
    }

    /**
     * The page at index of the PDF file at path, drawn width pixels wide.
     */
    public synchronized Bitmap renderPage(String path, int index, int width) throws IOException
    {
        PDDocument document = document(path);
        // The scale is the wanted pixel width over the crop box width in points: width 1224 over a
        // 612-point page gives scale 2.
        return new PDFRenderer(document).renderImage(index, width / document.getPage(index).getCropBox().getWidth());
    }

    /**
     * Closes every opened file.
     */
    public synchronized void closeDocuments() throws IOException
    {
        for (PDDocument document : _documents.values())
        {
            document.close();
        }
        // The cache is emptied after closing, so document never hands back a closed file.
        _documents.clear();
        _current = null;
    }

    /**
     * The PDF file at path, opened once; a caller that reads it holds this manager's lock.
     */
    public synchronized PDDocument document(String path) throws IOException
    {
        // Keys are the exact path strings, so two spellings of one file open it twice.
        PDDocument document = _documents.get(path);
        if (document == null)
        {
            document = PDDocument.load(new File(path));
            _documents.put(path, document);
        }
        return document;
    }
}
