/*
 * Maps Record objects to and from rows of the referencecaches table, with the row id built from
 * the record's user id and id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.sync.Record;
import com.ralvavan.utils.dao.ISqlMapper;

public class ReferenceCacheMapper implements ISqlMapper<Record>
{
    @Override
    public Record convert(Object object)
    {
        return toReferenceCache((Cursor) object);
    }

    @Override
    public Record create()
    {
        return newReferenceCache();
    }

    @Override
    public ContentValues createSaveValues(Record object)
    {
        return toContentValues(object);
    }

    @Override
    public String getId(Record object)
    {
        return buildId(object);
    }

    public ContentValues toContentValues(Record referenceCache)
    {
        ContentValues result = new ContentValues();

        // The id is user id + "#" + id. AnnotationSaver passes the package name as the user id, so
        // for package p and user u1 the id is p#u1.
        result.put("id", buildId(referenceCache));
        // The record's user id goes to app_id and its id to user_id. toReferenceCache reads them
        // back the same way, so a round trip keeps both.
        result.put("app_id", referenceCache.getUserId());
        result.put("user_id", referenceCache.getId());
        result.put("ref_id", referenceCache.getKey());
        result.put("modification_date", referenceCache.getModificationDate());
        return result;
    }

    public String buildId(Record referenceCache)
    {
        return referenceCache.getUserId() +"#"+referenceCache.getId();
    }


    public Record toReferenceCache(Cursor cursor)
    {
        // The id column is not read; buildId can rebuild it from the restored app_id and user_id
        // values.
        Record referenceCache = new ReferenceCacheItem();

        int userIdCol = cursor.getColumnIndex("app_id");
        String userId = cursor.getString(userIdCol);

        referenceCache.setUserId(userId);

        int refIdCol = cursor.getColumnIndex("user_id");
        String refId = cursor.getString(refIdCol);

        referenceCache.setId(refId);

        int keyIdCol = cursor.getColumnIndex("ref_id");
        String keyId = cursor.getString(keyIdCol);

        referenceCache.setKey(keyId);

        int modificationDateCol = cursor.getColumnIndex("modification_date");
        Long modificationDate = cursor.getLong(modificationDateCol);

        referenceCache.setModificationDate(modificationDate);


        return referenceCache;
    }


    public Record newReferenceCache()
    {
        return new ReferenceCacheItem();
    }

}
