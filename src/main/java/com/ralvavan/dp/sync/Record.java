/*
 * Stored record that the synchronizer pairs by key across both sides, keeping whichever copy has
 * the later modification date.
 */
package com.ralvavan.dp.sync;

public interface Record {
    public String getId();

    public void setModificationDate(Long millis);
        public void setId(String id);

    public String getUserId();
    public void setUserId(String id);
    public String getKey();
    public void setKey(String key);

    public Long getModificationDate();
}
