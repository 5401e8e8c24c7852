/*
 * Builds and queries a full-text index of the text on the PDF pages of a document, kept in SQLite.
 * open() uses either a search database shipped with the document or the helper's local one, and
 * sets ready; search(), insertPage(), isIndexed() and findLastPage() only touch the database while
 * ready is true. indexDocument() walks articles, layouts and spreads, extracts the text of each
 * PDF background and stores it through insertPage() as a Page row plus a PageContent row sharing
 * one rowid, then marks the index done; it can resume after the last stored page. search() matches
 * against PageContent and turns rows into SearchResult objects with full paths and a display
 * caption.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;

import java.util.ArrayList;
import java.util.List;

public class PageSearchIndex
{
    /**
     * Static, so all instances share it; it is null until the first search() and "" after
     * clearCurrentQuery().
     */
    private static String currentQuery;

    private SearchDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private boolean ready;

    /**
     * Joins each Page row to the PageContent row with the same rowid, which insertPage() sets up,
     * and snippet() wraps matched terms in the given HTML tags. search() appends "AND PageContent
     * MATCH ?", which extends the ON condition. readResults() reads these columns by position, so
     * their order here matters.
     */
    private final String baseQuery = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>')" + " FROM Page JOIN PageContent ON Page.rowid = PageContent.rowid";

    private AVEDocument document;

    public PageSearchIndex(Context context, AVEDocument document)
    {
        this.document = document;
        dbHelper = new SearchDatabaseHelper(context, this.document.getLocalSearchDBPath());
    }

    /*
     * Last query passed to search().
     */
    public static String getCurrentQuery()
    {
        return currentQuery;
    }
    public static void clearCurrentQuery()
    {
        currentQuery = "";
    }
    
    public void open()
    {
        try
        {
            // With a null document ready stays false, so search() returns null and the other
            // methods do nothing.
            if (document != null)
            {
                if (document.hasZaveSearchIndexDB())
                {
                    // The index shipped with the document is opened straight from its path;
                    // otherwise the helper's writable local database is used.
                    database = SQLiteDatabase.openDatabase(document.getSearchDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    ready = true;
                }
                else {
                	database = dbHelper.getWritableDatabase();
                	ready = true;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while opening leaves ready false, so the index acts as closed.
            e.printStackTrace();
            ready = false;
        }
    }

    /**
     * Reads every row of the cursor by column position and closes it, so the caller must not use
     * the cursor afterwards. Stored paths are relative to the document path, which is put back in
     * front with a "/". The caption comes from the page that the article and spread ids point to,
     * with pageId as the index within that spread.
     */
    protected List<SearchResult> readResults(Context context, AVEDocument document, String query, Cursor cursor)
    {
        List<SearchResult> results = new ArrayList<SearchResult>();

        SearchResult result;

        while (cursor.moveToNext())
        {
            result = new SearchResult();
            result.query = query;
            result.articleId = cursor.getInt(0);
            result.layoutCode = cursor.getString(1);
            result.spreadId = cursor.getInt(2);
            result.pageId = cursor.getInt(3);
            result.indexInPdf = cursor.getInt(4);
            result.pdfPath = this.document.getDocumentPath() + "/" + cursor.getString(5);
            result.previewPath = this.document.getDocumentPath() + "/" + cursor.getString(6);
            result.snippet = cursor.getString(8);
            
            Page page = document.getPage(context, result.articleId, result.spreadId);
            result.caption = SpreadHelper.getPageCaptionForDisplay(page, result.pageId);

            results.add(result);
        }

        cursor.close();

        return results;
    }

    /**
     * Returns null, not an empty list, when the index is not open. The trailing "*" makes the last
     * term a prefix match, so "ocea" (or "ocea ") also finds "ocean". The quotes of a query with a
     * lone quote are dropped, as they would leave the match expression unbalanced.
     */
    public synchronized List<SearchResult> search(Context context, AVEDocument document, String query)
    {
        List<SearchResult> results = null;
        // Set before the ready check, so getCurrentQuery() shows the last request even when the
        // index is closed.
        PageSearchIndex.currentQuery = query;

        if (ready)
        {
        	String sql = baseQuery + " AND PageContent MATCH ?";
            String terms = query.trim();
            // With limit -1, split keeps trailing empty pieces, so there is always one more piece
            // than quotes, and an even count means an odd number of quotes. E.g. 'say "hi' gives 2
            // pieces and is matched as 'say hi*', while '"sea" wave' gives 3 and is kept as it is.
            if (terms.split("\"", -1).length % 2 == 0)
            {
                terms = terms.replace("\"", "");
            }
            // The terms are bound as a parameter, so they are only read as match syntax and never
            // as SQL.
            results = readResults(context, document, query, database.rawQuery(sql, new String[] { terms + "*" }));
        }

        return results;
    }

    /**
     * Adds a row to the Indexed table only while none exists, so repeated calls add nothing.
     * isIndexed() checks only that a row exists, not its IsIndexed value.
     */
    public synchronized void setIndexed(boolean isIndexed)
    {
        if (database != null)
        {
        	boolean needToUpdate = !this.isIndexed();
            if (needToUpdate)
            {
                ContentValues values = new ContentValues();
                values.put("IsIndexed", (isIndexed) ? 1 : 0);
                database.insert("Indexed", null, values);
            }
        }
    }

    /**
     * Closes the database; the query methods then return their empty defaults.
     */
    public synchronized void close()
    {
        ready = false;
        if (database != null)
        {
            database.close();
        }
    }

    /**
     * Writes the Page row, then the PageContent row with that row's rowid, in one transaction so
     * that search's join finds the text. If anything throws, the transaction is never marked
     * successful and endTransaction() rolls both rows back. Returns -1 when the index is not
     * ready.
     */
    public synchronized long insertPage(int articleId, String layoutCode, int spreadId, int pageId, String pdfPath, String previewPath, String pageName, int indexInPdf, String content)
    {
        long rowid = -1;

        if (ready)
        {
            database.beginTransaction();

            try
            {
                ContentValues values = new ContentValues();
                values.put("ArticleId", articleId);
                values.put("LayoutCode", layoutCode);
                values.put("SpreadId", spreadId);
                values.put("PageId", pageId);
                values.put("PdfPath", pdfPath);
                values.put("PreviewPath", previewPath);
                values.put("PageName", pageName);
                values.put("IndexInPdf", indexInPdf);
                rowid = database.insert("Page", null, values);

                values = new ContentValues();
                values.put("rowid", rowid);
                values.put("Content", content);
                database.insert("PageContent", null, values);

                database.setTransactionSuccessful();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                database.endTransaction();
            }
        }

        return rowid;
    }

    /**
     * True as soon as the Indexed table holds any row; a closed index reports false.
     */
    public synchronized boolean isIndexed()
    {
        boolean isIndexed = false;

        if (ready)
        {
            Cursor cursor = database.query("Indexed", new String[] { "IsIndexed" }, null, null, null, null, null);
            isIndexed = cursor.moveToFirst();
            cursor.close();
        }

        return isIndexed;
    }

    /**
     * Gives the key of the row that comes last in the cursor; the query has no ORDER BY. Returns
     * null when the table is empty or the index is not ready, and fills only the four key fields.
     * indexDocument() uses it as its resume point.
     */
    public SearchResult findLastPage()
    {
        SearchResult result = null;

        if (ready)
        {
            Cursor cursor = database.rawQuery("SELECT ArticleId, LayoutCode, SpreadId, Page.PageId From Page", null);
            if (cursor.moveToLast())
            {
                result = new SearchResult();
                result.articleId = cursor.getInt(0);
                result.layoutCode = cursor.getString(1);
                result.spreadId = cursor.getInt(2);
                result.pageId = cursor.getInt(3);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Runs only while the index is open and not yet marked indexed, and visits only spreads. Every
     * background element on a spread advances indexPdfBk, so with backgrounds [PDF, image, PDF]
     * the two PDFs get page ids 0 and 2. Exceptions are caught and printed before the index is
     * marked done, so the next call resumes.
     */
    public void indexDocument()
    {
        try
        {
            if (this.ready && !this.isIndexed())
            {
                // currentThreadTimeMillis counts only this thread's running time, not wall-clock
                // time, so the logged figure leaves out waiting.
                long start = SystemClock.currentThreadTimeMillis();
                boolean startIndex = false;
                // If rows are already stored, insertion stays off until the loop passes the entry
                // whose article index, index in article and background index match the last row.
                // If there are none, it starts at once.
                SearchResult lastResume = findLastPage();
                int lastArticleId = -1;
                int lastSpreadId = -1;
                int lastIndexBkPdf = -1;
                if (lastResume != null)
                {
                    lastArticleId = lastResume.getArticleId();
                    lastSpreadId = lastResume.getSpreadId();
                    lastIndexBkPdf = lastResume.getPageId();
                }
                else
                {
                    startIndex = true;
                }

                for (Article article : document.getArticles())
                {
                    for (Layout layout : article.getLayouts())
                    {
                        for (Page page : layout.getPages())
                        {
                            int indexPdfBk = 0;
                            if (page instanceof Spread)
                            {
                                for(LayoutElementDescription background : page.getBackgroundElements())
                                {
                                    if (background instanceof LEBackgroundPDFDescription && page instanceof Spread)
                                    {
                                        // Pages with empty text are not stored, so a resumed run
                                        // extracts them again when they come after the last stored
                                        // page.
                                        if (startIndex)
                                        {
                                            String pdfPath = ((LEBackgroundPDFDescription)background).getFileSource().getAbsoluteFilePath();
                                            PdfTileManager.getInstance().openDocument(pdfPath);
                                            int pageIndexInPdf = ((LEBackgroundPDFDescription)background).getPageIndex();
                                            String pageText = PdfTileManager.getInstance().extractPageText(pageIndexInPdf);
                                            if (!TextUtils.isEmpty(pageText))
                                            {
                                                String previewPath = page.getThumbnailFilePath();
                                                // A thumbnail path with several ";"-separated
                                                // entries is cut down to the one at this
                                                // background's index. E.g. "a.png;b.png" at index 1
                                                // gives "b.png"; a list that is too short keeps the
                                                // whole string.
                                                if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";"))
                                                {
                                                    String[] previews = previewPath.split(";");
                                                    if (indexPdfBk < previews.length)
                                                    {
                                                        previewPath = previews[indexPdfBk];
                                                    }
                                                }

                                                // PDF documents always get "B". Other documents get
                                                // "V" or "H" from the layout's orientation, and "B"
                                                // for any other value.
                                                String layoutCode = "B";
                                                if (document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
                                                {
                                                    layoutCode = "B";
                                                }
                                                else
                                                {
                                                    if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                                                    {
                                                        layoutCode = "V";
                                                    }
                                                    else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                                                    {
                                                        layoutCode = "H";
                                                    }
                                                }

                                                String pageName = SpreadHelper.getPageCaptionForDisplay(page, indexPdfBk);
                                                // The spread's index in its article is stored as
                                                // SpreadId and the background index as PageId. The
                                                // document path is stripped from both file paths,
                                                // and readResults() adds it back.
                                                this.insertPage(page.getArticleIndex(), layoutCode, page.getIndexInArticle(), indexPdfBk, pdfPath.replace(document.getDocumentPath(), ""), previewPath.replace(document.getDocumentPath(), ""), pageName, pageIndexInPdf, pageText);
                                            }
                                        }

                                        // This check comes after the insert step, so the entry
                                        // that matches the resume key is not stored again and
                                        // insertion restarts with the next one. If no entry
                                        // matches, this run inserts nothing.
                                        if (page.getArticleIndex() == lastArticleId && page.getIndexInArticle() == lastSpreadId && indexPdfBk == lastIndexBkPdf)
                                        {
                                            startIndex = true;
                                        }
                                    }

                                    indexPdfBk++;
                                }
                            }
                        }
                    }
                }
                
                // Reached only when the loops finish without an exception; it marks the index done
                // even if no page was stored.
                this.setIndexed(true);
                
                Log.e("Debug", ">>> Time to index Document " + (SystemClock.currentThreadTimeMillis() - start));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
