/*
 * Holds one reference-cache entry: an id, user id, key and modification date, exposed through the
 * Record interface.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import com.ralvavan.dp.sync.Record;

public class ReferenceCacheItem implements Record
{
    private String userId;
    private String appId;
    private Long modificationDate;
    private String refId;

    /**
     * Accessor names and fields cross: the id is kept in userId, the user id in appId and the key
     * in refId.
     */
    @Override
    public String getId()
    {
        return userId;
    }

    @Override
    public void setId(String id)
    {
        userId = id;
    }

    @Override
    public void setUserId(String userId)
    {
        this.appId = userId;
    }

    @Override
    public String getUserId()
    {
        return appId;
    }

    @Override
    public String getKey()
    {
        return refId;
    }

    @Override
    public void setKey(String key)
    {
        refId = key;
    }

    @Override
    public Long getModificationDate()
    {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate)
    {
        this.modificationDate = modificationDate;
    }

}
