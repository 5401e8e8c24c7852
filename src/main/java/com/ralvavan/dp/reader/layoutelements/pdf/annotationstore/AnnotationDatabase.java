/*
 * Sets up the SQLite helper for the annotation store. Three table definitions are built when the
 * helper is constructed, and each supplies its own name, columns and create statement. They become
 * tables on first open. A schema change drops every listed table and recreates it, and a shared
 * builder turns a table's column map into its create statement.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationDatabase extends SQLiteOpenHelper
{
    private Context context;

    /**
     * Filled by initTables in the constructor. onCreate and onUpgrade both walk this list, so a
     * table left out of it is neither created nor dropped.
     */
    List<TableDefinition> tables;

    public AnnotationDatabase(Context context)
    {
        // Version 26: when an installed database has an older version, onUpgrade runs and every
        // stored row is discarded.
        super(context, "ralvavan_pdf_text_annotation.db", null, 26);
        this.context = context;

        // Must run before onCreate or onUpgrade; SQLiteOpenHelper only calls those when the
        // database is first opened, which happens after construction.
        initTables();
    }

    private void initTables()
    {
        tables = new ArrayList<>();
        tables.add(new AnnotationRepository.AnnotationTable());
        tables.add(new AnnotationRepository.ReferenceTable());
        tables.add(new AnnotationRepository.ApplicationTable());
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        for (TableDefinition table : tables)
        {
            sqLiteDatabase.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        for (TableDefinition table : tables)
        {
            sqLiteDatabase.execSQL("drop table if exists " + table.getTableName());
        }

        onCreate(sqLiteDatabase);
    }


    public static interface TableDefinition
    {
        String getTableName();
        String getCreateSql();
        Map<String, String> getColumns();
        String getIdColumn();
    }


    public static interface Callback<T>
    {
        void accept(T param);
    }

    /**
     * Column order in the statement follows the iteration order of the table's map, and each entry
     * is appended as "name type," before the closing parenthesis.
     */
    public static String buildCreateSql(AnnotationDatabase.TableDefinition table)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table ");
        stringBuilder.append(table.getTableName());
        stringBuilder.append(" ( ");


        for (Map.Entry<String, String> entry: table.getColumns().entrySet())
        {
            stringBuilder.append(entry.getKey()).append(" ").append(entry.getValue()).append(",");
        }

        // drops the trailing comma after the last column
        if (stringBuilder.length() > 0 && stringBuilder.deleteCharAt(stringBuilder.length() -1).equals(','))
        {
            stringBuilder.deleteCharAt(stringBuilder.length() -1);
        }

        stringBuilder.append(" );");
        return stringBuilder.toString();
    }

}
