package com.ralvavan.dp.sync;

public interface Syncable {
    public void setId(String id);

    public String getKey();

    public boolean isDeleted();

    /**
     * Unboxed during sync when isDeleted() is true, so it must then be non-null.
     */
    public Long getDeletedDate();

    public Long getModificationDate();

    public String getParent();

    public String getTitle();

    public String getRefId();

    public String getName();

    public String getUserId();
}
