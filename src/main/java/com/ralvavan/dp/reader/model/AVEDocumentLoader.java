/*
 * Builds an AVEDocument, either as a SAX handler for document.xml or, for a PDF file, by calling
 * the same building methods itself. The fields hold the most recently started article, layout,
 * spread, web view and action list, and each element is added to the latest of its kind; end tags
 * are not handled, so nesting is known only from order. _pageNumber restarts at 1 in each layout
 * and grows by one for each background, which gives each spread its first page number. All
 * relative paths are joined to the document folder, except URL sources, which are kept as written.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads documents. A .pdf file gives one article with one layout holding one spread per PDF page,
 * of the page's size, each with one LEBackgroundPDFDescription. A document folder is described by
 * its document.xml, read with SAX; paths are relative to the folder:
 * <pre>
 * &lt;document id="issue-1" searchIndex="search.db"&gt;
 *   &lt;article&gt;
 *     &lt;layout orientation="vertical"&gt;                          (vertical, horizontal; none: any)
 *       &lt;spread width="768" height="1024" thumbnail="thumbs/1.jpg"&gt;  (thumbnail: one per page, ';')
 *         &lt;pdf file="issue.pdf" page="0" x="0" y="0" width="768" height="1024"/&gt;
 *         &lt;webview file="web/quiz" source="Folder" type="..." x="10" y="10" width="300" height="200"
 *                  scroll="true" scale="true" transparent="true" interaction="true" background="#ffffff"
 *                  preload="false"&gt;                                (source: File, Folder or URL)
 *           &lt;scrollzone id="z1" idparent="" x="0" y="0" width="100" height="50" scrollable="VERTICAL"/&gt;
 *           &lt;actions ref="next"&gt;&lt;action name="goToPage" targetId="self"/&gt;&lt;/actions&gt;
 *           &lt;image file="web/quiz.png" x="10" y="10" width="300" height="200"/&gt;  (alternate image)
 *         &lt;/webview&gt;
 *       &lt;/spread&gt;
 *     &lt;/layout&gt;
 *   &lt;/article&gt;
 * &lt;/document&gt;
 * </pre>
 */
class AVEDocumentLoader extends DefaultHandler
{
    static final String DESCRIPTION_FILE = "document.xml";

    private final AVEDocument _document;
    private Article _article;
    private Layout _layout;
    private Spread _spread;
    private LEWebViewDescription _webView;
    private List<AveActionDescription> _actions;
    private int _pageNumber;

    private AVEDocumentLoader(AVEDocument document)
    {
        _document = document;
    }

    static AVEDocument load(File file, ReaderSettings readerSettings) throws IOException, SAXException
    {
        // A folder is read through its document.xml; a parser setup failure is wrapped, so callers
        // see only IOException or SAXException.
        if (file.isDirectory())
        {
            AVEDocumentLoader loader = new AVEDocumentLoader(new AVEDocument(Constants.AVEDocumentType.AVEDocumentTypeFolder, file, readerSettings));
            try
            {
                SAXParserFactory.newInstance().newSAXParser().parse(new File(file, DESCRIPTION_FILE), loader);
            }
            catch (ParserConfigurationException e)
            {
                throw new SAXException(e);
            }
            return loader._document;
        }

        AVEDocumentLoader loader = new AVEDocumentLoader(new AVEDocument(Constants.AVEDocumentType.AVEDocumentTypePdf, file, readerSettings));
        // A PDF becomes one article with one vertical layout.
        loader.startArticle();
        loader.startLayout(LayoutDescription.LAYOUT_ORIENTATION_VERTICAL);
        PdfTileManager tiles = PdfTileManager.getInstance();
        // The manager's lock is held while the PDDocument is read, as document requires.
        synchronized (tiles)
        {
            // The file name joined to the document folder rebuilds the PDF's own path.
            PDDocument pdf = tiles.document(loader.fileSource(file.getName(), null).getAbsoluteFilePath());
            for (int i = 0; i < pdf.getNumberOfPages(); i++)
            {
                // The crop box size in points becomes the spread's size, for example 595 by 842.
                PDRectangle box = pdf.getPage(i).getCropBox();
                loader.startSpread(box.getWidth(), box.getHeight());
                // Page index i is 0-based, while the spread it starts gets first page number i +
                // 1.
                loader.addBackground(new LEBackgroundPDFDescription(loader.fileSource(file.getName(), null), i),
                        new Constants.Rect(0, 0, box.getWidth(), box.getHeight()));
            }
        }
        return loader._document;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // qName is matched, so elements that carry a namespace prefix fall to the default case.
        switch (qName)
        {
            case "document":
                // Without an id, the name-based id set in the constructor stays.
                if (atts.getValue("id") != null)
                {
                    _document._issueId = atts.getValue("id");
                }
                if (atts.getValue("searchIndex") != null)
                {
                    _document._searchDBPath = absolutePath(atts.getValue("searchIndex"));
                }
                break;
            case "article":
                startArticle();
                break;
            case "layout":
                String orientation = atts.getValue("orientation");
                // A missing or unknown orientation gives 0, which getPage never matches.
                startLayout("vertical".equals(orientation) ? LayoutDescription.LAYOUT_ORIENTATION_VERTICAL
                        : "horizontal".equals(orientation) ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : 0);
                break;
            case "spread":
                startSpread(Constants.parseFloat(atts.getValue("width")), Constants.parseFloat(atts.getValue("height")));
                if (atts.getValue("thumbnail") != null)
                {
                    List<String> thumbnails = new ArrayList<String>();
                    // "thumbs/1.jpg;thumbs/2.jpg" becomes two folder-based paths joined again with
                    // ';'.
                    for (String thumbnail : atts.getValue("thumbnail").split(";"))
                    {
                        thumbnails.add(absolutePath(thumbnail));
                    }
                    _spread._thumbnailFilePath = TextUtils.join(";", thumbnails);
                }
                break;
            case "pdf":
                // A missing or non-numeric page attribute throws NumberFormatException out of the
                // parse.
                addBackground(new LEBackgroundPDFDescription(fileSource(atts.getValue("file"), null), Integer.parseInt(atts.getValue("page"))), frame(atts));
                break;
            case "webview":
                // Kept so that the scrollzone, actions and image elements after it attach to this
                // web view.
                _webView = new LEWebViewDescription();
                readElement(_webView, atts);
                // The source must be exactly File, Folder or URL; any other value makes valueOf
                // throw IllegalArgumentException.
                _webView.setFileSource(fileSource(atts.getValue("file"), atts.getValue("source")));
                _webView.setCanScroll(bool(atts, "scroll", true));
                _webView.setCanScale(bool(atts, "scale", true));
                _webView.setBackgroundTransparent(bool(atts, "transparent", true));
                // Preload is off unless asked for, while scroll, scale and transparency are on by
                // default.
                _webView.setRequestedPreload(bool(atts, "preload", false));
                // A web view is a layout element, not a background, so it does not advance the
                // page number.
                _spread._layoutElements.add(_webView);
                break;
            case "scrollzone":
                _webView.addScrollableZone(LEWebViewDescription.ScrollableZone.createFromAttributes(atts));
                break;
            case "actions":
                _actions = new ArrayList<AveActionDescription>();
                // The list is registered before it is filled, so later action elements add to it
                // in place.
                _webView.addAveActionsList(atts.getValue("ref"), _actions);
                break;
            case "action":
                _actions.add(new AveActionDescription(atts.getValue("name"), atts.getValue("targetId")));
                break;
            case "image":
                LEImageDescription image = new LEImageDescription(fileSource(atts.getValue("file"), null));
                readElement(image, atts);
                // A later image replaces an earlier alternate image of the same web view.
                _webView.setAlternateImageDescription(image);
                break;
            default:
                break;
        }
    }

    private void startArticle()
    {
        _article = new Article();
        _document._articles.add(_article);
    }

    private void startLayout(int orientation)
    {
        _layout = new Layout(new LayoutDescription(orientation));
        _article._layouts.add(_layout);
        // Every layout numbers its pages from 1 again.
        _pageNumber = 1;
    }

    private void startSpread(float width, float height)
    {
        _spread = new Spread();
        _spread._size.width = width;
        _spread._size.height = height;
        // The spread belongs to the article started last.
        _spread._articleIndex = _document._articles.size() - 1;
        // Its index is the count of spreads already in the layout, so spreads number from 0.
        _spread._indexInArticle = _layout._pages.size();
        _spread._firstPageNumber = _pageNumber;
        _layout._pages.add(_spread);
    }

    private void addBackground(LayoutElementDescription background, Constants.Rect frame)
    {
        background._frame = frame;
        background._readerSettings = _document.getReaderSettings();
        _spread._backgroundElements.add(background);
        // Each background counts as one page: a first spread with two pdf backgrounds covers pages
        // 1 and 2, and the next starts at 3.
        _pageNumber++;
    }

    private void readElement(LayoutElementDescription description, Attributes atts)
    {
        description._frame = frame(atts);
        description._typeID = atts.getValue("type");
        description._userInteractionEnable = bool(atts, "interaction", true);
        if (atts.getValue("background") != null)
        {
            // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on others.
            description._backgroundColor = Color.parseColor(atts.getValue("background"));
        }
        description._readerSettings = _document.getReaderSettings();
    }

    private static Constants.Rect frame(Attributes atts)
    {
        return new Constants.Rect(Constants.parseFloat(atts.getValue("x")), Constants.parseFloat(atts.getValue("y")),
                Constants.parseFloat(atts.getValue("width")), Constants.parseFloat(atts.getValue("height")));
    }

    private static boolean bool(Attributes atts, String name, boolean defaultValue)
    {
        String value = atts.getValue(name);
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private FileSource fileSource(String path, String source)
    {
        Constants.FileSourceType type = source == null ? Constants.FileSourceType.File : Constants.FileSourceType.valueOf(source);
        // No source attribute means File; a URL keeps its text, and every other type gets a
        // folder-based path.
        return new FileSource(type, path, type == Constants.FileSourceType.URL ? path : absolutePath(path));
    }

    private String absolutePath(String relativePath)
    {
        // Plain joining with "/", so a path that starts with "/" still gets the folder in front of
        // it.
        return _document.getDocumentPath() + "/" + relativePath;
    }
}
