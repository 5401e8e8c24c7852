/*
 * Converts Record entities to and from reference rows for the generic DAO. Columns and getters do
 * not match by name: getUserId goes to app_id, getId to user_id and getKey to ref_id. fromCursor
 * reverses the same mapping. The row id is made from two fields, user id then id, joined by '#'.
 */
package com.ralvavan.dp.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.sync.Record;
import com.ralvavan.utils.dao.ISqlMapper;

/**
 * SQL converter for {@link com.ralvavan.dp.sync.Record} entities
 */
public class ReferenceSqlMapper implements ISqlMapper {

    @Override
    public Object create() {
        return newReference();
    }

    @Override
    public Object convert(final Object object) {
        return fromCursor((Cursor) object);
    }

    @Override
    public ContentValues createSaveValues(final Object object) {
        return toContentValues((Record) object);
    }

    @Override
    public String getId(final Object object) {
        return toId((Record) object);
    }

    public ContentValues toContentValues(final Record reference) {
        ContentValues values = new ContentValues();
        values.put("id", toId(reference));
        values.put("app_id", reference.getUserId());
        values.put("user_id", reference.getId());
        values.put("ref_id", reference.getKey());
        values.put("modification_date", reference.getModificationDate());
        return values;
    }

    public String toId(final Record reference) {
        // For example, userId "app1" and id "u7" give "app1#u7". A null part appears as the text
        // "null" because of string concatenation.
        return reference.getUserId() + "#" + reference.getId();
    }

    public Record newReference() {
        return new ReferenceRepository.Reference();
    }


    public Record fromCursor(final Cursor cursor) {
        Record reference = new ReferenceRepository.Reference();
        reference.setUserId(cursor.getString(cursor.getColumnIndex("app_id")));
        reference.setId(cursor.getString(cursor.getColumnIndex("user_id")));
        reference.setKey(cursor.getString(cursor.getColumnIndex("ref_id")));
        reference.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));
        return reference;
    }

}
