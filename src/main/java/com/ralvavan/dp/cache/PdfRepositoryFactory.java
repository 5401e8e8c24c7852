/*
 * Supplies sync-state, record and annotation repositories built on the database that the
 * AnnotationStoreProvider returns, each paired with its own kind of mapper object. Every getter
 * creates its repository on the first call and returns that same instance afterwards, so each kind
 * exists once per factory.
 */
package com.ralvavan.dp.cache;

import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationRepository;
import com.ralvavan.dp.sync.Annotation;
import com.ralvavan.dp.sync.Record;
import com.ralvavan.dp.sync.Repositories;
import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.IRepository;

public class PdfRepositoryFactory implements Repositories {
    /**
     * Asked for its database only when a repository is first created, so at most once per
     * repository kind.
     */
    AnnotationStoreProvider pdfFactory;

    private IRepository<SyncState>applicationCacheRepository;
    private IRepository<Record> referenceRepository;
    private IRepository<Annotation> annotationRepository;

    public PdfRepositoryFactory(AnnotationStoreProvider pdfFactory) {
        this.pdfFactory = pdfFactory;
    }

    @Override
    public IRepository<SyncState> getSyncStateRepository()
    {
        // Later calls skip this branch, so the database passed here stays with the repository.
        if (applicationCacheRepository == null) {
            applicationCacheRepository = new AnnotationRepository.ApplicationRepository(pdfFactory.getDatabase(),
                    new SynchronizationSqlMapper());
        }

        return applicationCacheRepository;
    }

    @Override
    public IRepository<Record> getRecordRepository()
    {
        if (referenceRepository == null) {
            referenceRepository = new AnnotationRepository.ReferenceRepository(pdfFactory.getDatabase(),
                    new ReferenceSqlMapper());
        }

        return referenceRepository;
    }

    @Override
    public IRepository<Annotation> getAnnotationRepository()
    {
        if (annotationRepository == null) {
            annotationRepository = new AnnotationRepository.PageRepository(pdfFactory.getDatabase(),
                    new AnnotationSqlMapper());
        }
        return annotationRepository;
    }
}
