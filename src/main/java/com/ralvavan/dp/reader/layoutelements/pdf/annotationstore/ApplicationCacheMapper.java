/*
 * Maps SyncState objects to rows of the applicationcaches table, building the row id from the user
 * id and the id.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.ISqlMapper;

public class ApplicationCacheMapper implements ISqlMapper<SyncState>
{
    @Override
    public SyncState convert(Object object)
    {
        return toApplicationCache((Cursor) object);
    }

    @Override
    public SyncState create()
    {
        // Returns an empty item with no fields set.
        return newApplicationCache();
    }

    @Override
    public ContentValues createSaveValues(SyncState object)
    {
        return toContentValues(object);
    }

    @Override
    public String getId(SyncState object)
    {
        return buildId(object);
    }

    public ContentValues toContentValues(SyncState applicationCache)
    {
        ContentValues result = new ContentValues();

        result.put("id", buildId(applicationCache));
        // Only the id and the date are stored; the user id survives only as part of the id.
        result.put("synchronization_date", applicationCache.getModificationDate());
        return result;
    }

    public String buildId(SyncState applicationCache)
    {
        // String concatenation: user u and id a give u#a, and a null part becomes the text null.
        return applicationCache.getUserId() +"#"+applicationCache.getId();
    }


    public SyncState toApplicationCache(Cursor cursor)
    {

        // Only synchronization_date is read back, so the id and user id of the result stay unset.
        SyncState applicationCache = new ApplicationCacheItem() {};

        int synchronizationDateCol = cursor.getColumnIndex("synchronization_date");
        Long synchronizationDate = cursor.getLong(synchronizationDateCol);

        applicationCache.setModificationDate(synchronizationDate);

        return applicationCache;
    }


    public SyncState newApplicationCache()
    {
        return new ApplicationCacheItem();
    }

}
