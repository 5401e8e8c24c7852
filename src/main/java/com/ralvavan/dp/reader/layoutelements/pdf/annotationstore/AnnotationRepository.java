/*
 * Provides a generic table-backed repository over the shared AnnotationDatabase. Each instance
 * pairs one table definition with a mapper that turns cursor rows into objects and objects into
 * column values. Queries select every column of the table and convert each row through the mapper.
 * Saves are upserts keyed on the primary key, while deletes and single lookups go through the
 * table's id column. The nested classes define the annotation, reference-cache and
 * application-cache tables and typed repositories bound to them. SelectionMode gives the integer
 * stored for each markup style.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.sync.Annotation;
import com.ralvavan.dp.sync.Record;
import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationRepository<A> implements IRepository<A>
{
    private AnnotationDatabase database;

    private AnnotationDatabase.TableDefinition table;

    public  ISqlMapper<A> mapper;

    /**
     * These values are persisted in the selection_mode column; changing them makes existing rows
     * read back with a different decoration or none.
     */
    public enum SelectionMode
    {

        HIGHLIGHT(1),
        UNDERLINE(2),
        CROSS_OUT(3),;

        private int value;
        SelectionMode(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * The mapper reads columns by name, so it must fit the columns of the given table.
     */
    public AnnotationRepository(AnnotationDatabase database, ISqlMapper<A> mapper, AnnotationDatabase.TableDefinition table)
    {
        this.database = database;
        this.table = table;
        this.mapper = mapper;
    }

    @Override
    public List<A> find(ObjectCriteria criteria)
    {
        List<A> result = null;

        // The array is sized from and filled from the same key set, so it lists every column of
        // the table once, in the map's iteration order.
        String[] columns = new String[table.getColumns().keySet().size()];

        table.getColumns().keySet().toArray(columns);

        // The criteria's condition string and params are passed as the selection and its ?
        // arguments.
        Cursor cursor = database.getReadableDatabase().query(table.getTableName(), columns
                , criteria.getStringConditions(), criteria.getParams(), null, null, null);



        if (cursor != null)
        {
            result = new ArrayList<>();
            // On an empty result, moveToFirst fails and isAfterLast is true, so the loop is
            // skipped and an empty list is returned. Null is returned only when no cursor came
            // back.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                result.add(mapper.convert(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public List<A> getAll()
    {
        List<A> result = null;
        String[] columns = new String[table.getColumns().keySet().size()];

        table.getColumns().keySet().toArray(columns);

        // Same row walk as find, but with no selection, so every row of the table is converted.
        Cursor cursor = database.getReadableDatabase().query(table.getTableName(), columns, null, null, null, null, null);

        if (cursor != null)
        {
            result = new ArrayList<>();
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false)
            {
                result.add(mapper.convert(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public boolean save(A annotation)
    {
        if (annotation != null)
        {
            try
            {
                ContentValues values = mapper.createSaveValues(annotation);
                // CONFLICT_REPLACE makes this an upsert: a row with the same primary key is
                // deleted and the new values are inserted, so saving an annotation twice leaves
                // one row.
                long insertion = database.getWritableDatabase().insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);

                // insertWithOnConflict returns -1 on failure. Mapper exceptions, such as missing
                // ratios, are caught below, so both cases yield false.
                return insertion >= 0;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean delete(A annotation)
    {
        if (annotation != null)
        {
            // Rows are matched only on the id column against mapper.getId; true means at least one
            // row was removed.
            int delete = database.getWritableDatabase().delete(table.getTableName(), table.getIdColumn() + "= ?", new String[] { mapper.getId(annotation)});
            return delete > 0;
        }
        return false;
    }

    @Override
    public A findOneById(String id)
    {
        List<A> result =  find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return table.getIdColumn() +"= ?";
            }

            @Override
            public String[] getParams()
            {
                return new String[] { id };
            }
        });

        // The id column is the primary key, so the match count is 0 or 1; anything but exactly one
        // returns null.
        if (result != null && result.size() == 1)
        {
            return result.get(0);
        }
        return null;
    }

    @Override
    public A create()
    {
        return mapper.create();
    }

    /**
     * Holds one row per annotation, keyed by the id from AnnotationMapper.buildId.
     */
    public static class AnnotationTable implements AnnotationDatabase.TableDefinition
    {
        private Map<String, String> columns;

        public AnnotationTable()
        {
            // A HashMap gives no fixed order, so the column order of the created table is
            // unspecified. Reads and writes use column names, so they do not depend on it.
            columns = new HashMap<>();

            columns.put(getIdColumn(), "text primary key");
            columns.put("start_x", "real not null");
            columns.put("start_y", "real not null");
            columns.put("end_x", "real not null");
            columns.put("end_y", "real not null");
            columns.put("excerpt", "text");
            columns.put("pdf_path", "text");
            columns.put("color", "integer");
            columns.put("creation_date", "integer");
            columns.put("modification_date", "integer");
            columns.put("selection_mode", "integer");
            columns.put("user_id", "text");
            columns.put("ref_id", "text");
            columns.put("deleted", "integer");
            columns.put("path", "text");
            columns.put("text", "text");
            columns.put("title", "text");
            columns.put("note", "text");
            columns.put("metadata", "text");
        }


        @Override
        public String getTableName()
        {
            return "annotations";
        }

        @Override
        public String getCreateSql()
        {
            // Appends an index on user_id, ref_id and path after the table statement, separated by
            // a newline.
            return AnnotationDatabase.buildCreateSql(this) + "\n" + createIndexSql();
        }

        private String createIndexSql()
        {
            return "CREATE INDEX " + getTableName() + "_idx ON " + getTableName() + " (user_id,ref_id,path);";
        }

        @Override
        public Map<String, String> getColumns()
        {
            return columns;
        }

        @Override
        public String getIdColumn()
        {
            return "id";
        }

    }



    /**
     * Columns match what ReferenceCacheMapper writes: app_id, user_id, ref_id and a modification
     * date, keyed by id.
     */
    public static class ReferenceTable implements AnnotationDatabase.TableDefinition
    {
        private Map<String, String> columns;

        public ReferenceTable()
        {
            columns = new HashMap<>();
            columns.put(getIdColumn(), "text primary key");
            columns.put("app_id", "text");
            columns.put("user_id", "text");
            columns.put("ref_id", "text");
            columns.put("modification_date", "number");
        }


        @Override
        public String getTableName()
        {
            return "referencecaches";
        }

        @Override
        public String getCreateSql()
        {
            return AnnotationDatabase.buildCreateSql(this);
        }

        @Override
        public Map<String, String> getColumns()
        {
            return columns;
        }

        @Override
        public String getIdColumn()
        {
            return "id";
        }
    }

    public static class ReferenceRepository extends AnnotationRepository<Record>
    {

        public ReferenceRepository(AnnotationDatabase database, ISqlMapper<Record> mapper)
        {
            super(database, mapper, new ReferenceTable());
        }
    }

    /**
     * Binds the annotations table to a mapper of Annotation objects rather than MarkupAnnotation.
     */
    public static class PageRepository extends AnnotationRepository<Annotation>
    {

        public PageRepository(AnnotationDatabase database, ISqlMapper<Annotation> mapper)
        {
            super(database, mapper, new AnnotationTable());
        }
    }

    /**
     * Stores one synchronization date per id, as written by ApplicationCacheMapper.
     */
    public static class ApplicationTable implements AnnotationDatabase.TableDefinition
    {
        private Map<String, String> columns;

        public ApplicationTable()
        {
            columns = new HashMap<>();
            columns.put(getIdColumn(), "text primary key");
            columns.put("synchronization_date", "number");
        }


        @Override
        public String getTableName()
        {
            return "applicationcaches";
        }

        @Override
        public String getCreateSql()
        {
            return AnnotationDatabase.buildCreateSql(this);
        }

        @Override
        public Map<String, String> getColumns()
        {
            return columns;
        }

        @Override
        public String getIdColumn()
        {
            return "id";
        }
    }

    public static class ApplicationRepository extends AnnotationRepository<SyncState>
    {

        public ApplicationRepository(AnnotationDatabase database, ISqlMapper<SyncState> mapper)
        {
            super(database, mapper, new ApplicationTable());
        }
    }

}
