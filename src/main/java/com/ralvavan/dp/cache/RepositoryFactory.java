/*
 * Hands out one DynamoDB-backed repository of each kind, created on the first request and reused
 * afterwards. All three take their client from the same DynamoDbClientProvider, which builds it on
 * its first getClient call, so they share that client.
 */
package com.ralvavan.dp.cache;

import com.ralvavan.dp.sync.Annotation;
import com.ralvavan.dp.sync.Record;
import com.ralvavan.dp.sync.Repositories;
import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.IRepository;

public class RepositoryFactory implements Repositories {
    DynamoDbClientProvider clientProvider;

    IRepository<SyncState> applicationCacheRepository;
    IRepository<Record> referenceRepository;
    IRepository<Annotation> annotationRepository;

    public RepositoryFactory(DynamoDbClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public IRepository<SyncState> getSyncStateRepository()
    {
        // Only the first call creates the repository; later calls return it with its
        // DynamoDBMapper already built.
        if (applicationCacheRepository == null) {
            applicationCacheRepository = new ApplicationCacheRepository(clientProvider.getClient());
        }
        return applicationCacheRepository;
    }

    @Override
    public IRepository<Record> getRecordRepository()
    {
        if (referenceRepository == null) {
            referenceRepository = new ReferenceRepository(clientProvider.getClient());
        }
        return referenceRepository;
    }

    @Override
    public IRepository<Annotation> getAnnotationRepository()
    {
        if (annotationRepository == null) {
            annotationRepository = new AnnotationRepository(clientProvider.getClient());
        }
        return annotationRepository;
    }
}
