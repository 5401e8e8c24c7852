/*
 * Lazily creates one shared provider holding a single AnnotationDatabase built on the application
 * context. It hands out new repositories that all use that database.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.Context;

public class AnnotationStoreProvider
{
    AnnotationDatabase database;

    private AnnotationStoreProvider(Context context)
    {
        database = new AnnotationDatabase(context.getApplicationContext());
    }

    public AnnotationDatabase getDatabase()
    {
        return database;
    }

    /**
     * Every call returns a new repository and mapper, but they all write through the same database
     * helper.
     */
    public AnnotationRepository createAnnotationRepository()
    {
        return new AnnotationRepository(database, new AnnotationMapper(), new AnnotationRepository.AnnotationTable());
    }
    public AnnotationRepository.ReferenceRepository createReferenceRepository()
    {
        return new AnnotationRepository.ReferenceRepository(database, new ReferenceCacheMapper());
    }

    public AnnotationRepository.ApplicationRepository createApplicationRepository()
    {
        return new AnnotationRepository.ApplicationRepository(database, new ApplicationCacheMapper());
    }

    public static AnnotationStoreProvider instance;

    /**
     * The context passed on the first call builds the instance; contexts passed later are ignored.
     */
    public static AnnotationStoreProvider getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AnnotationStoreProvider(context);
        }
        return instance;
    }
}
