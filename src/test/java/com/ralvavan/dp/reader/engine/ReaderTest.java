package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.search.PageSearchIndex;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPageView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A PDF with one page for each text, written in a standard Type1 font. */
    private File writePdf(String... pageTexts) throws IOException
    {
        PDFBoxResourceLoader.init(context);
        File file = new File(folder.getRoot(), "issue.pdf");
        try (PDDocument pdf = new PDDocument())
        {
            for (String text : pageTexts)
            {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page))
                {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            pdf.save(file);
        }
        return file;
    }

    private ReaderActivity startPlayer(File document, Serializable location)
    {
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("documentPath", document.getPath()).putExtra("readerLocation", location);
        ReaderActivity player = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Captions of the PDF pages shown under view. */
    private static String shownPages(View view)
    {
        if (view instanceof PdfPageView)
        {
            return view.getContentDescription().toString();
        }
        StringBuilder pages = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            pages.append(shownPages(((ViewGroup) view).getChildAt(i)));
        }
        return pages.toString();
    }

    @Test
    public void playerShowsTheSpreadOfItsLocation() throws Exception
    {
        File pdf = writePdf("alpha", "bravo", "charlie");
        assertEquals("3", shownPages(startPlayer(pdf, "readerLocation://0/0/2/0").getWindow().getDecorView()));
        assertEquals("2", shownPages(startPlayer(pdf, new PagePositionLocation(0, 1, 0)).getWindow().getDecorView()));
    }

    @Test
    public void playerIndexesItsDocumentAndSearchFindsThePage() throws Exception
    {
        File pdf = writePdf("the quiet harbour", "an ocean of stars");
        PageSearchIndex index = startPlayer(pdf, null).getSearchIndex();
        for (int i = 0; i < 200 && !index.isIndexed(); i++)
        {
            Thread.sleep(50);
        }

        AVEDocument document = AVEDocument.open(pdf.getPath(), null);
        List<SearchResult> results = index.search(context, document, "ocea");
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).indexInPdf);
        assertEquals("2", results.get(0).caption);
        assertTrue(results.get(0).pdfPath, new File(results.get(0).pdfPath).isFile());
        assertTrue(results.get(0).snippet, results.get(0).snippet.contains("<b><font color=\"#73cdff\">ocean</font></b> of stars"));
        // a query being typed: after a space, or with a lone quote
        assertEquals(1, index.search(context, document, "ocea ").size());
        assertEquals(1, index.search(context, document, "\"ocean of").size());
    }

    @Test
    public void indexingResumesAfterTheLastStoredPageAndSearchWaitsForOpen() throws Exception
    {
        File pdf = writePdf("alpha", "bravo", "charlie");
        AVEDocument document = AVEDocument.open(pdf.getPath(), null);
        PageSearchIndex index = new PageSearchIndex(context, document);
        assertNull(index.search(context, document, "alpha"));

        index.open();
        // An indexing stopped after the second page: its rows are stored, the document is not indexed.
        index.insertPage(0, "B", 0, 0, pdf.getPath(), "", "1", 0, "alpha");
        index.insertPage(0, "B", 1, 0, pdf.getPath(), "", "2", 1, "bravo");
        index.indexDocument();
        assertTrue(index.isIndexed());
        assertEquals(1, index.search(context, document, "bravo").size());
        assertEquals(1, index.search(context, document, "charlie").size());
    }
}
