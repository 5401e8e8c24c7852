/*
 * Read-mostly fields shared by synchronized items; only the id can be set.
 */
package com.ralvavan.dp.sync;

public interface Syncable {
    public void setId(String id);

    public String getKey();

    public boolean isDeleted();

    /**
     * Decides whether a deleted remote annotation is also saved locally.
     */
    public Long getCreationDate();

    public Long getModificationDate();

    public String getMetadata();

    public String getUserId();

    public String getTitle();

    public String getReference();

    public String getRefId();
}
