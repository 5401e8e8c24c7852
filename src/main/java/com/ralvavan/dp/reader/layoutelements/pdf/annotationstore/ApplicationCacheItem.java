/*
 * Holds a cached synchronization date for an id and user id, mapping the SyncState accessors onto
 * its fields.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import com.ralvavan.dp.sync.SyncState;

public class ApplicationCacheItem implements SyncState
{

    private String appId;
    private Long synchronizationDate;
    private String refId;

    @Override
    public String getId()
    {
        return appId;
    }

    @Override
    public void setId(String id)
    {
        appId = id;
    }

    /**
     * The user id is kept in the refId field, and getModificationDate returns synchronizationDate.
     */
    @Override
    public void setUserId(String userId)
    {
        refId = userId;
    }

    @Override
    public String getUserId()
    {
        return refId;
    }

    @Override
    public Long getModificationDate()
    {
        return synchronizationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate)
    {
        this.synchronizationDate = modificationDate;
    }

}
