/*
 * Stores one synchronization date per SyncState, keyed by an id built from two fields. The key
 * joins id then userId with '#', the reverse order of ReferenceSqlMapper. fromCursor rebuilds both
 * fields by splitting that key again.
 */
package com.ralvavan.dp.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.ISqlMapper;

public class SynchronizationSqlMapper implements ISqlMapper {

    @Override
    public Object create() {
        return newSynchronization();
    }

    @Override
    public Object convert(final Object object) {
        return fromCursor((Cursor) object);
    }

    @Override
    public ContentValues createSaveValues(final Object object) {
        return toContentValues((SyncState) object);
    }

    @Override
    public String getId(final Object object) {
        return toId((SyncState) object);
    }


    public ContentValues toContentValues(final SyncState cache) {
        ContentValues values = new ContentValues();
        values.put("id", toId(cache));
        values.put("synchronization_date", cache.getModificationDate());
        return values;
    }

    public String toId(final SyncState cache) {
        // A '#' inside either part breaks the round trip, because fromCursor then finds more than
        // two pieces.
        return cache.getId() + "#" + cache.getUserId();
    }

    public SyncState newSynchronization() {
        return new ApplicationCacheRepository.ApplicationCache();
    }


    public SyncState fromCursor(final Cursor cursor) {
        SyncState state = new ApplicationCacheRepository.ApplicationCache();
        String ids[] = cursor.getString(cursor.getColumnIndex("id")).split("#");
        // The fields are restored only when the split yields exactly two pieces, otherwise both
        // stay unset. "a#b#c" gives three pieces, and "a#" gives one piece because split drops
        // trailing empty strings.
        if (ids.length == 2) {
            state.setId(ids[0]);
            state.setUserId(ids[1]);
        }
        state.setModificationDate(cursor.getLong(cursor.getColumnIndex("synchronization_date")));
        return state;
    }
}
