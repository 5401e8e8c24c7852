/*
 * Keeps sync-state rows in a DynamoDB table through DynamoDBMapper, with ApplicationCache as the
 * mapped class and app_cache_id as its only key. The IRepository methods cast their Object
 * arguments to SyncState and forward to the typed methods. ApplicationCacheMapper turns any
 * SyncState into an ApplicationCache before a save or delete. find makes an app_cache_id condition
 * the hash key and every other condition a numeric query filter. findByCacheId builds its criteria
 * and passes them to find, and scanAll reads the whole table.
 */
package com.ralvavan.dp.cache;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.sync.SyncState;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository wrapper for DynamoDB ApplicationCache table
 */
public class ApplicationCacheRepository implements IRepository {

    /**
     * These methods only cast and forward, so an argument to delete or save that is not a
     * SyncState throws ClassCastException.
     */
    @Override
    public Object create() {
        return newApplicationCache();
    }

    @Override
    public boolean delete(Object sync) {
        return deleteCache((SyncState) sync);
    }

    @Override
    public Object findOneById(String id) {
        return findByCacheId(id);
    }

    @Override
    public List getAll() {
        return scanAll();
    }

    @Override
    public boolean save(Object sync) {
        return  saveCache((SyncState) sync);
    }

    /**
     * An ApplicationCache passes through as the same object. Any other SyncState is copied, but
     * only its id and modification date, so its user id is not carried over.
     */
    static class ApplicationCacheMapper implements IMapper {
        @Override
        public Object convert(Object o) {
            return toApplicationCache((SyncState) o);
        }

        public ApplicationCache toApplicationCache(SyncState cache)
        {
            ApplicationCache cacheItem;
            if (cache instanceof ApplicationCache) {
                cacheItem = (ApplicationCache)cache;
            } else {
                cacheItem = new ApplicationCache();
                cacheItem.setId(cache.getId());
                cacheItem.setModificationDate(cache.getModificationDate());
            }
            return cacheItem;
        }
    }

    /**
     * Class implementing SyncState with annotations for DynamoDB mapping
     */
    @DynamoDBTable(tableName = "ApplicationCaches")
    public static class ApplicationCache implements SyncState
    {
        /**
         * The hash key, and the only field that equals and hashCode look at.
         */
        private String appCacheId;
        private String name;
        /**
         * Mapped as synchronization_date, but read and written through the SyncState modification
         * date methods.
         */
        private Long synchronizationDate = 0L;

        /**
         * Reads "name#appCacheId": "main#42" sets name "main" and id "42". A null or empty key, or
         * one without exactly one '#', changes nothing.
         */
        public void parseKey(String key) {
            if (!TextUtils.isEmpty(key)) {
                String[] index = key.split("#");
                if (index.length == 2) {
                    name = index[0];
                    appCacheId = index[1];
                }
            }
        }

        @Override
        @DynamoDBHashKey(attributeName = "app_cache_id")
        public String getId() {
            return appCacheId;
        }

        @Override
        public void setId(String appCacheId) {
            this.appCacheId = appCacheId;
        }

        @Override
        public void setUserId(String name) {
            this.name = name;
        }

        @Override
        public String getUserId() {
            return name;
        }

        @Override
        @DynamoDBAttribute(attributeName = "synchronization_date")
        public Long getModificationDate() {
            return synchronizationDate;
        }

        @Override
        public void setModificationDate(Long synchronizationDate) {
            this.synchronizationDate = synchronizationDate;
        }

        /**
         * Two ApplicationCache objects with the same id are equal; anything else falls back to
         * identity.
         */
        @Override
        public boolean equals(Object object) {
            if (object != null && object instanceof ApplicationCache) {
                if (((ApplicationCache) object).getId().equals(getId())) {
                    return true;
                }
            }
            return super.equals(object);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal ids hash alike, and a null id hashes to 0.
            return getId() == null ? 0 : getId().hashCode();
        }
    }

    ApplicationCacheMapper mapper = new ApplicationCacheMapper();
    /**
     * Created in the constructor from the given client and used for every query, scan, save and
     * delete here.
     */
    DynamoDBMapper dynamoMapper;
    public ApplicationCacheRepository(AmazonDynamoDBClient client) {
        dynamoMapper = new DynamoDBMapper(client);
    }

    @Override
    public List<SyncState> find(ObjectCriteria criteria)
    {
        // criteria must not be null, since its conditions are read without a check.
        List<IQueryCondition> conditions = criteria.getConditions();
        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression();
        for (IQueryCondition condition : conditions) {
            ApplicationCache appCache = new ApplicationCache();
            Condition qf = new Condition();
            if (condition.getAttributeName().equals("app_cache_id")) {
                // The value must have the "name#appCacheId" form. Without exactly one '#',
                // parseKey leaves the id null on the hash key object.
                appCache.parseKey(condition.getValue().toString());
                queryExpression.withHashKeyValues(appCache);
            } else {
                // Any other condition becomes a numeric (N) query filter, so its value's
                // toString() must read as a number, such as a synchronization date.
                qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                queryExpression.withQueryFilterEntry(condition.getAttributeName(), qf);
            }
        }

        PaginatedQueryList<ApplicationCache> result = dynamoMapper.query(ApplicationCache.class, queryExpression);
        // Copying the lazily paged result fetches every page before returning.
        return new ArrayList(result);
    }

    public boolean saveCache(SyncState sync)
    {
        ApplicationCache cacheItem = mapper.toApplicationCache(sync);
        dynamoMapper.save(cacheItem);
        // Always returns true.
        return true;
    }

    public boolean deleteCache(SyncState sync)
    {
        ApplicationCache cacheItem = mapper.toApplicationCache(sync);
        dynamoMapper.delete(cacheItem);
        // Always returns true.
        return true;
    }

    public SyncState findByCacheId(final String appCacheId) {
        // An anonymous ObjectCriteria subclass adds one EQ condition in its instance initializer.
        // appCacheId is final, so the initializer can capture it.
        List<SyncState> result = find(new ObjectCriteria() {{
            add(new QueryCondition("app_cache_id", "EQ", appCacheId));}});
        // The first match, or null when the query finds none.
        return result.size() > 0 ? result.get(0) : null;
    }

    public SyncState newApplicationCache()
    {
        // A blank cache with synchronization date 0; nothing is stored until it is saved.
        return new ApplicationCache();
    }

    /**
     * Full scan; an AmazonServiceException is printed and thrown again.
     */
    public ArrayList<SyncState> scanAll()
    {
        ArrayList<SyncState> syncStates;
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

        try {
            PaginatedScanList<ApplicationCache> result = dynamoMapper.scan(ApplicationCache.class, scanExpression);
            // Copying the paged scan result reads the whole table before returning.
            syncStates = new ArrayList(result);
        } catch (AmazonServiceException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return syncStates;
    }
}
