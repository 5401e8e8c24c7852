/*
 * Bundles one side's sync-state, record and annotation repositories; the synchronizer takes one
 * local and one remote instance.
 */
package com.ralvavan.dp.sync;

import com.ralvavan.utils.dao.IRepository;

public interface Repositories {
    public IRepository<SyncState> getSyncStateRepository();
    public IRepository<Record> getRecordRepository();
    public IRepository<Annotation> getAnnotationRepository();
}
