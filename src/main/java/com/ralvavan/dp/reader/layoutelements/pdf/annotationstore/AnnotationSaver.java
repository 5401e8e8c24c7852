/*
 * Saves and queries markup annotations, either synchronously or in the background. Each save first
 * upserts a reference-cache row that ties the app package, the annotation's user id and its ref id
 * together, and only if that succeeds writes the annotation itself. Background work runs as
 * AsyncTasks on one single-thread executor, so queued saves and finds run one at a time in
 * submission order. Results reach the callback through onPostExecute.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnnotationSaver
{

    AnnotationRepository annotationRepository;
    AnnotationRepository.ReferenceRepository referenceRepository;

    AnnotationRepository.ApplicationRepository applicationRepository;
    private String packageName;

    ExecutorService executor;
    /**
     * All three repositories come from the process-wide provider, so they share one database
     * helper.
     */
    public AnnotationSaver(Context context)
    {
        annotationRepository = AnnotationStoreProvider.getInstance(context.getApplicationContext()).createAnnotationRepository();
        referenceRepository = AnnotationStoreProvider.getInstance(context.getApplicationContext()).createReferenceRepository();
        applicationRepository = AnnotationStoreProvider.getInstance(context.getApplicationContext()).createApplicationRepository();
        executor = Executors.newSingleThreadExecutor();

        packageName = context.getApplicationContext().getPackageName();
    }


    /**
     * Save Annotation to database in background
     * @param annotation : annotation to save
     * @param callback : callback with operation IsOk
     */
    public void saveAsync(final MarkupAnnotation annotation, final AnnotationDatabase.Callback<Boolean> callback)
    {
        new AsyncTask<MarkupAnnotation, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(MarkupAnnotation... annotations)
            {
                return doSave(annotations);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                notifyCallback(result);
            }

            protected Boolean doSave(MarkupAnnotation... values)
            {

                boolean result = false;
                // Exactly one annotation is expected; any other count returns false without
                // touching the database.
                if (values != null && values.length == 1)
                {
                    MarkupAnnotation annotation = values[0];
                    final ReferenceCacheItem referenceCache = new ReferenceCacheItem();
                    // The package name goes in as the user id and the annotation's user id as the
                    // id, so the reference row id is package + "#" + user id. For package p and
                    // user u1 it is p#u1, and each save for that user replaces the earlier row
                    // with the latest ref id and date.
                    referenceCache.setUserId(packageName);
                    referenceCache.setId(annotation.getUserId());
                    referenceCache.setKey(annotation.getRefId());
                    referenceCache.setModificationDate(annotation.getModificationDate());
                    // && short-circuits: when the reference row fails to save, the annotation is
                    // not written at all.
                    if (referenceRepository.save(referenceCache) && annotationRepository.save(annotation))
                    {
                        result = true;
                    }
                }

                return result;
            }

            protected void notifyCallback(Boolean result)
            {
                // Runs on the main thread via onPostExecute; callback must not be null.
                callback.accept(result);
            }
        }.executeOnExecutor(executor, annotation);
    }

    /**
     * Same two writes as saveAsync, but on the caller's thread; annotation must be non-null.
     */
    public boolean save(MarkupAnnotation annotation)
    {
        ReferenceCacheItem referenceCache = new ReferenceCacheItem();
        referenceCache.setUserId(packageName);
        referenceCache.setId(annotation.getUserId());
        referenceCache.setKey(annotation.getRefId());
        referenceCache.setModificationDate(annotation.getModificationDate());

        if (referenceRepository.save(referenceCache) && annotationRepository.save(annotation))
        {
            return true;
        }
        return false;
    }


    public void findAsync(ObjectCriteria objectCriteria, AnnotationDatabase.Callback<List<MarkupAnnotation>> callback)
    {
        new AsyncTask<ObjectCriteria, Void, List<MarkupAnnotation>>()
        {
            @Override
            protected List<MarkupAnnotation> doInBackground(ObjectCriteria... objectCriteria)
            {
                return doFind(objectCriteria);
            }

            @Override
            protected void onPostExecute(List<MarkupAnnotation> result)
            {
                notifyCallback(result);
            }

            protected List<MarkupAnnotation> doFind(ObjectCriteria... values)
            {

                List<MarkupAnnotation> result  = null;
                // A missing criteria, or more than one, returns null instead of querying.
                if (values != null && values.length == 1)
                {
                    ObjectCriteria objectCriteria = values[0];

                    result = annotationRepository.find(objectCriteria);

                }

                return result;
            }

            protected void notifyCallback(List<MarkupAnnotation> result)
            {
                callback.accept( result);
            }
        }.executeOnExecutor(executor, objectCriteria);
    }

    /**
     * findAsync in the overlay's form.
     */
    public void query(ObjectCriteria objectCriteria, final AnnotationDatabase.Callback<List<MarkupAnnotation>> callback)
    {
        // Hands the callback a fresh ArrayList copy of the found list, or null when the find
        // returned null.
        findAsync(objectCriteria, new AnnotationDatabase.Callback<List<MarkupAnnotation>>()
        {
            @Override
            public void accept(List<MarkupAnnotation> result)
            {
                callback.accept(result == null ? null : new ArrayList<MarkupAnnotation>(result));
            }
        });
    }
}
