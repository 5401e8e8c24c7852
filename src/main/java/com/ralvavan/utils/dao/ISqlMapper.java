package com.ralvavan.utils.dao;

import android.content.ContentValues;

/**
 * Maps a type to the rows of one SQL table: convert reads a cursor row.
 */
public interface ISqlMapper<T> extends IMapper<T>
{
    T create();

    ContentValues createSaveValues(T object);

    String getId(T object);
}
