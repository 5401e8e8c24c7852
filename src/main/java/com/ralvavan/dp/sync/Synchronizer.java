package com.ralvavan.dp.sync;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Synchronizer {
    private Repositories localRepositories;
    private Repositories remoteRepositories;

    public Synchronizer(Repositories localRepositories, Repositories remoteRepositories) {
        this.localRepositories = localRepositories;
        this.remoteRepositories = remoteRepositories;
    }

    public void synchronize(final String userId, final String refId) {
        // Taken before any fetch, so changes made while the sync runs get later dates and are
        // picked up by the next run.
        long syncStartDate = System.currentTimeMillis();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(refId)) {
            return;
        }

        // Get local and remote last sync date. Both find the state saved below (id userId, user
        // refId): the local side parses "refId#userId" to that id, the remote row is "userId#refId".
        SyncState localSyncState = findLocalSyncState(refId, userId);
        SyncState remoteSyncState = findRemoteSyncState(userId, refId);
        // Unboxes the stored Long, so a sync state found with a null date throws here.
        long localModificationDate = localSyncState == null ? 0 : localSyncState.getModificationDate();
        long remoteModificationDate = remoteSyncState == null ? 0 : remoteSyncState.getModificationDate();
        boolean neverSyncedLocaly = (localModificationDate == 0);

        if (neverSyncedLocaly) { // First sync.
            // On the first local sync every record of both sides is fetched.
            remoteModificationDate = 0;
        }

        // We only need to get modified records locally
        List<Record> localRecords = null;
        // Local records are read unless the remote side is ahead of the local one.
        if (remoteModificationDate <= localModificationDate) {
            localRecords = fetchLocalRecords(refId, userId, remoteModificationDate);
        }

        // Get remote records
        List<Record> remoteRecords = fetchRemoteRecords(userId, remoteModificationDate);

        // Create a map of records to merge
        Map<String, MergeEntry> toSync = new HashMap<String, MergeEntry>();

        if (localRecords != null) {
            for (Record record : localRecords) {
                // The constructor takes remote before local, so this entry is local-only.
                MergeEntry entry = new MergeEntry(record.getKey(), null, record);
                // If two local records share a key, the later one replaces the earlier.
                toSync.put(record.getKey(), entry);
            }
        }

        for (Record record : remoteRecords) {
            MergeEntry entry = toSync.get(record.getKey());
            if (entry == null) {
                entry = new MergeEntry(record.getKey(), record, null);
                toSync.put(record.getKey(), entry);
            } else {
                // The key exists on both sides; the remote record is attached to the existing
                // local entry.
                entry.remote = record;
            }
        }


        // Merge the records
		boolean updateLocal = false;
        boolean updateRemote = false;
		
        for (MergeEntry entry : toSync.values()) {
            String key = entry.key;
            // Runs once per merged key and before the record is compared, so annotations sync even
            // when the record itself is unchanged.
            syncAnnotations(userId, refId, key, remoteModificationDate, localModificationDate);

            if(entry.remote ==null){
                updateRemote = true;
                remoteRepositories.getRecordRepository().save(entry.local);
            }
            else if(entry.local ==null){
                updateLocal = true;
                localRepositories.getRecordRepository().save(entry.remote);
            }
            else{
                long localModificationDateRecord = entry.local.getModificationDate();
                long remoteModificationDateRecord = entry.remote.getModificationDate();

                // When both dates are equal, nothing is saved on either side.
                if (localModificationDateRecord > remoteModificationDateRecord) {
                    updateRemote = true;
                    remoteRepositories.getRecordRepository().save(entry.local);
                } else if (localModificationDateRecord < remoteModificationDateRecord) {
                    updateLocal = true;
                    localRepositories.getRecordRepository().save(entry.remote);
                }
            }
        }

        // This reduces to updateLocal alone. A fresh state stamped with the start time goes to
        // both sides.
        if ((updateLocal && updateRemote)||updateLocal) {
            SyncState syncState = localRepositories.getSyncStateRepository().create();
            syncState.setId(userId);
            syncState.setUserId(refId);
            syncState.setModificationDate(syncStartDate);

            localRepositories.getSyncStateRepository().save(syncState);
            remoteRepositories.getSyncStateRepository().save(syncState);
        } else {
            // update remote only
            if (updateRemote) {
                // Only the remote side changed, so the local state as it stood before this run is
                // copied to it.
                remoteRepositories.getSyncStateRepository().save(localSyncState);
            }
        }
    }

    private static class MergeEntry {
        public String key;
        public Record local;
        public Record remote;

        /**
         * Argument order is remote, then local, unlike the field order.
         */
        public MergeEntry(String key, Record remote, Record local) {
            this.key = key;
            this.local = local;
            this.remote = remote;
        }
    }

    public SyncState findLocalSyncState(String userId, String refId) {
        // Ids are composite strings joined by '#'.
        return localRepositories.getSyncStateRepository().findOneById(userId + "#" + refId);
    }

    public SyncState findRemoteSyncState(String userId, String refId) {
        return remoteRepositories.getSyncStateRepository().findOneById(userId + "#" + refId);
    }

    public List<Record> fetchLocalRecords(final String userId, final String refId, final long stamp) {
        return localRepositories.getRecordRepository().find(new ObjectCriteria() {{
            add(new QueryCondition("id", "EQ", userId + "#" + refId));
            add(new QueryCondition("modification_date", "GT", stamp));
        }});
    }

    public List<Record> fetchRemoteRecords(final String userId, final long stamp) {
        return remoteRepositories.getRecordRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // The stamp is concatenated as a number, and userId is bound as a parameter.
                return "user_id=? AND modification_date>" + stamp;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId};
            }
        });
    }

    public List<Annotation> fetchAnnotations(final String userId, final String refId, final long stamp) {
        List<Annotation> annotations = null;
        // The query runs if either value is non-empty. When both are empty the result is null, not
        // an empty list.
        if (!TextUtils.isEmpty(refId) || !TextUtils.isEmpty(userId)) {
            ObjectCriteria criteria = new ObjectCriteria() {{
                // when querying an annotation, use the parent to retrieve only annotations related to the specified userId
                add(new QueryCondition("parent", "EQ", userId + "#" + refId));
                add(new QueryCondition("modification_date", "GT", stamp));
            }};
            annotations = localRepositories.getAnnotationRepository()
                .find(criteria);
        }
        return annotations;
    }

    public void syncAnnotations(final String userId, final String refId, final String key, long remoteModificationDate, long localModificationDate) {
        List<Annotation> locals = new ArrayList<Annotation>();

        // local annotations are fetched unless the remote side is ahead of the local one
        if (remoteModificationDate <= localModificationDate || remoteModificationDate == 0) {
            locals = fetchAnnotations(userId, key, remoteModificationDate);
        }

        // get the remote annotations modified since the last remote sync
        List<Annotation> remotes = remoteRepositories.getAnnotationRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "user_id=? AND ref_id=? AND modification_date>" + remoteModificationDate;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId, key};
            }
        });

        Collection<Annotation> remoteOnly = CollectionsUtils.exclude(remotes, locals);
        Collection<Annotation> localOnly = CollectionsUtils.exclude(locals, remotes);

        for (Annotation localAnnotation : locals) {
            for (Annotation remoteAnnotation :remotes ) {

                // Keys must be non-null. Every local is compared with every remote.
                if(localAnnotation.getKey().equals(remoteAnnotation.getKey())){
                    // conflict, check which one is newest and save it
                    if(localAnnotation !=null && remoteAnnotation !=null && localAnnotation.getModificationDate()>remoteAnnotation.getModificationDate()) {
                        remoteRepositories.getAnnotationRepository().save(localAnnotation);

                    }
                    else{
                        localRepositories.getAnnotationRepository().save(remoteAnnotation);
                    }
                }
            }
        }


        for (Annotation a : remoteOnly) {
            // if not deleted, save it locally
            // if created no later than the last remote sync, save it locally and delete it remotely
            // otherwise only delete it remotely

            if (!a.isDeleted()) {
                localRepositories.getAnnotationRepository().save(a);
            } else {
                // Deleted annotations created no later than the last remote sync are kept locally as
                // well as removed remotely.
                if (a.getCreationDate() <= remoteModificationDate) {
                    localRepositories.getAnnotationRepository().save(a);
                    remoteRepositories.getAnnotationRepository().delete(a);
                } else {
                    remoteRepositories.getAnnotationRepository().delete(a);
                }
            }
        }
        for (Annotation a : localOnly) {
            // send all local annotation to remote (flag or insert)
            if (a.isDeleted()) {
                // Local deletions are sent to the remote side as deletes; everything else is saved
                // there.
                remoteRepositories.getAnnotationRepository().delete(a);
            } else {
                remoteRepositories.getAnnotationRepository().save(a);
            }
        }
    }
}
