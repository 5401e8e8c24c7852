/*
 * Holds, per id and user id, the millisecond start time of the last synchronization that changed
 * records.
 */
package com.ralvavan.dp.sync;

public interface SyncState {
    public String getId();
    public void setModificationDate(Long millis);
    public void setId(String id);
    public String getUserId();
    public void setUserId(String id);
    public Long getModificationDate();
}
