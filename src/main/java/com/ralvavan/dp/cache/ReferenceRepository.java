/*
 * Keeps Record rows in a DynamoDB table through DynamoDBMapper, with Reference as the mapped
 * class. Its hash key id holds cacheId, its range key ref_id holds refId, and ref_cache_id and
 * modification_date are plain attributes. The IRepository methods cast their Object arguments to
 * Record and forward, and ReferenceMapper turns any Record into a Reference before a save or
 * delete. find maps an "id" condition to the hash key, "issueId" to a String range condition on
 * ref_id, and any other name to a numeric query filter. findByKey goes through find.
 */
package com.ralvavan.dp.cache;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.sync.Record;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository wrapper for DynamoDB ReferenceCache table
 */
public class ReferenceRepository implements IRepository {

    /**
     * These methods only cast and forward, so a non-Record argument to delete or save throws
     * ClassCastException.
     */
    @Override
    public Object create() {
        return newReference();
    }

    @Override
    public boolean delete(Object record) {
        return deleteReference((Record)record);
    }

    @Override
    public Object findOneById(String id) {
        return findByKey(id);
    }

    @Override
    public List getAll() {
        return scanAll();
    }

    @Override
    public boolean save(Object record) {
        return saveReference((Record)record);
    }

    static class ReferenceMapper implements IMapper {
        @Override
        public Object convert(Object o) {
            return toReference((Record) o);
        }

        /**
         * A Reference passes through as the same object. Any other Record is copied field by
         * field: its key becomes refId, its id the hash key, and its user id refCacheId.
         */
        public Reference toReference(Record cache)
        {
            Reference refItem;
            if (cache instanceof Reference) {
                refItem = (Reference)cache;
            } else {
                refItem = new Reference();
                refItem.setKey(cache.getKey());
                refItem.setUserId(cache.getUserId());
                refItem.setId(cache.getId());
                refItem.setModificationDate(cache.getModificationDate());
            }
            return refItem;
        }
    }

    @DynamoDBTable(tableName = "ReferenceCaches")
    public static class Reference implements Record
    {
        private Long modificationDate = 0L;
        /**
         * Exposed as the user id and mapped as ref_cache_id.
         */
        private String refCacheId;
        /**
         * Hash key value, read and written through getId and setId.
         */
        private String cacheId;
        /**
         * Range key value, read and written through getKey and setKey.
         */
        private String refId;

        /**
         * Reads "refCacheId#cacheId": "r9#c3" sets refCacheId r9 and cacheId c3. A null or empty
         * key, or one without exactly one '#', changes nothing.
         */
        public void parseKey(String key) {
            if (!TextUtils.isEmpty(key)) {
                String[] index = key.split("#");
                if (index.length == 2) {
                    refCacheId = index[0];
                    cacheId = index[1];
                }
            }
        }

        @Override
        @DynamoDBHashKey(attributeName = "id")
        public String getId() {
            return cacheId;
        }

        @Override
        public void setId(String id) {
            this.cacheId = id;
        }

        @Override
        public void setUserId(String refCacheId) {
            this.refCacheId = refCacheId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "ref_cache_id")
        public String getUserId() {
            return refCacheId;
        }

        @Override
        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getKey() {
            return refId;
        }

        @Override
        public void setKey(String key) {
            this.refId = key;
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public Long getModificationDate() {
            return modificationDate;
        }

        @Override
        public void setModificationDate(Long modificationDate) {
            this.modificationDate = modificationDate;
        }

        /**
         * Equal when both id and key match, so id c3 with key k1 on both sides compares equal even
         * if the dates differ; otherwise identity decides.
         */
        @Override
        public boolean equals(Object object) {
            if (object != null && object instanceof Reference) {
                if (((Reference) object).getId().equals(getId()) && ((Reference) object).getKey().equals(getKey())) {
                    return true;
                }
            }
            return super.equals(object);
        }
    }

    DynamoDBMapper dynamoMapper;
    /**
     * Holds no state, so one instance converts every record saved or deleted here.
     */
    ReferenceMapper mapper = new ReferenceMapper();
    public ReferenceRepository(AmazonDynamoDBClient client) {
        dynamoMapper = new DynamoDBMapper(client);
    }

    @Override
    public List<Record> find(ObjectCriteria criteria)
    {
        // criteria must not be null, since its conditions are read without a check.
        List<IQueryCondition> conditions = criteria.getConditions();
        DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression();
        for (IQueryCondition condition : conditions) {
            Reference refItem = new Reference();
            Condition qf = new Condition();
            if (condition.getAttributeName().equals("id")) {
                // The query keys on the cacheId half. The value must have the "refCacheId#cacheId"
                // form for parseKey to set it at all.
                refItem.parseKey(condition.getValue().toString());
                queryExpression.withHashKeyValues(refItem);
            } else if (condition.getAttributeName().equals("issueId")) {
                // ref_id is compared as a String: EQ "k1" returns the row with that refId under
                // the given id.
                qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                queryExpression.withRangeKeyCondition("ref_id", qf);
            } else {
                // Any other name becomes a numeric (N) query filter, so its value's toString()
                // must read as a number.
                qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                queryExpression.withQueryFilterEntry(condition.getAttributeName(), qf);
            }
        }

        PaginatedQueryList<Reference> result = dynamoMapper.query(Reference.class, queryExpression);
        // Copying the lazily paged result fetches every page before returning.
        return new ArrayList(result);
    }

    public boolean saveReference(Record sync)
    {
        Reference refItem = mapper.toReference(sync);
        dynamoMapper.save(refItem);

        // Always returns true.
        return true;
    }

    public boolean deleteReference(Record sync)
    {
        Reference refItem = mapper.toReference(sync);
        dynamoMapper.delete(refItem);
        // Always returns true.
        return true;
    }

    /**
     * The key is "refCacheId#cacheId" as parseKey reads it, e.g. "app#u1", and the query asks for
     * the hash key cacheId. Returns the first match, or null.
     */
    public Record findByKey(String key) {
        // An anonymous ObjectCriteria subclass adds one EQ condition in its instance initializer.
        // key is never reassigned, so the initializer can capture it.
        List<Record> result = find(new ObjectCriteria() {{
            add(new QueryCondition("id", "EQ", key));}});
        return result.size() > 0 ? result.get(0) : null;
    }

    public Record newReference()
    {
        // A blank reference with modification date 0; nothing is stored until it is saved.
        return new Reference();
    }

    /**
     * Full scan; an AmazonServiceException is printed and thrown again.
     */
    public ArrayList<Record> scanAll()
    {
        ArrayList<Record> items;
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

        try {
            PaginatedScanList<Reference> result = dynamoMapper.scan(Reference.class, scanExpression);
            // Copying the paged scan result reads the whole table before returning.
            items = new ArrayList(result);
        } catch (AmazonServiceException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return items;
    }
}
