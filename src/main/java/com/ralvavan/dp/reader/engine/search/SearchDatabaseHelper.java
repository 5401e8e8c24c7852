/*
 * Creates the schema of a SQLite search database at the given path. onCreate runs only when the
 * file has no database yet, and makes the three tables.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local page search database at a document's local search path: Page (a PDF page's ids and
 * paths), PageContent (its text, full-text indexed, sharing the Page row's rowid) and Indexed (a
 * row once the whole document is indexed).
 */
public class SearchDatabaseHelper extends SQLiteOpenHelper
{
    private static final int VERSION = 1;

    public SearchDatabaseHelper(Context context, String path)
    {
        super(context, path, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Page declares no primary key, so its implicit rowid is what a PageContent row is paired
        // with.
        db.execSQL("CREATE TABLE Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, PdfPath TEXT, PreviewPath TEXT, PageName TEXT, IndexInPdf INTEGER, IssueId TEXT)");
        // fts4 makes Content searchable with full-text MATCH queries.
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(Content)");
        db.execSQL("CREATE TABLE Indexed (IsIndexed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
