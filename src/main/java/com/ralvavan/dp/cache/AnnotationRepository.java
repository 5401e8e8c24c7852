/*
 * Stores annotation objects as rows of a DynamoDB table through DynamoDBMapper. AnnotationItem,
 * with the fields it inherits from ItemBase, is the mapped row. AnnotationMapper turns any
 * Annotation into one, and PointsMarshaller turns its two points into one string attribute. The
 * IRepository methods cast their Object arguments and forward to the typed methods: save and
 * delete convert before calling the mapper, while find builds a query from criteria conditions or
 * falls back to a full scan. A row is addressed by its hash key, built from cacheId and refId, and
 * by its range key, the item id.
 */
package com.ralvavan.dp.cache;

import android.graphics.PointF;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMarshaller;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMarshalling;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.sync.Annotation;
import com.ralvavan.dp.sync.Syncable;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnnotationRepository implements IRepository {
    /**
     * Holds no state, so this one instance serves every save and delete.
     */
    AnnotationMapper annotationMapper = new AnnotationMapper();
    /**
     * Built in the constructor from the given client and used by every query, scan, save and
     * delete in this class.
     */
    DynamoDBMapper dynamoMapper;

    /**
     * The IRepository methods only cast and forward, so an argument to delete or save that is not
     * an Annotation makes the cast throw ClassCastException.
     */
    @Override
    public Object create() {
        return newAnnotation();
    }

    @Override
    public boolean delete(Object sync) {
        return deleteAnnotation((Annotation) sync);
    }

    @Override
    public Object findOneById(String id) {
        return findByItemId(id);
    }

    @Override
    public boolean save(Object annotation) {
        return saveAnnotation((Annotation) annotation);
    }

    /**
     * Class used to convert DB items to Annotations
     */
    @DynamoDBTable(tableName = "Annotations")
    public static class AnnotationItem extends ItemBase implements Annotation {
        /**
         * Always exactly two points: the constructor fills both slots, and setPoints copies into
         * this array rather than replacing it.
         */
        private PointF[] points;
        /**
         * These defaults give a new item non-null type and rgba before any setter runs.
         */
        private byte [] type = new byte[]{0};
        private String selectedText;
        private String rgba = "#00000000";
        private Set<String> tags = new HashSet<>();

        /**
         * Both points start at (0,0) until setPoints gets a two-point array.
         */
        public AnnotationItem() {
            points = new PointF[]{new PointF(), new PointF()};
        }

        @Override
        @DynamoDBAttribute(attributeName = "type")
        public byte[] getType() {
            return type;
        }

        public void setType(byte[] type) {
            this.type = type;
        }

        @Override
        @DynamoDBAttribute(attributeName = "rgba")
        public String getRgba() {
            return rgba;
        }

        public void setRgba(String rgba) {
            this.rgba = rgba;
        }

        /**
         * Stored as one string through PointsMarshaller. The getter returns the internal array, so
         * changing its elements changes the item.
         */
        @Override
        @DynamoDBMarshalling(marshallerClass = PointsMarshaller.class)
        public PointF[] getPoints() {
            return points;
        }

        public void setPoints(PointF[] point) {
            // Any length other than two is ignored and the current points stay. For example, a
            // stored string with three pairs unmarshalls to three points, and the item keeps its
            // previous two.
            if (point.length == 2) {
                System.arraycopy(point, 0, this.points, 0, points.length);
            }
        }

        /**
         * The hash key: the parent "cacheId#refId" that find() sets through setParent.
         */
        @Override
        @DynamoDBHashKey(attributeName = "parent")
        public String getParent() {
            // For example, cacheId "c1" and refId "r7" give "c1#r7", the same form setParent
            // splits back into the two fields.
            return cacheId + "#" + refId;
        }

        public void setSelectedText(String selectedText) {
            this.selectedText = selectedText;
        }

        @Override
        @DynamoDBAttribute(attributeName = "selected_text")
        public String getSelectedText() {
            return selectedText;
        }
    }

    /**
     * Stores the points as "x,y x,y", so a device gets back where an annotation stands on its page.
     */
    public static class PointsMarshaller implements DynamoDBMarshaller<PointF[]> {
        @Override
        public String marshall(PointF[] points) {
            StringBuilder text = new StringBuilder();
            for (PointF point : points) {
                // A space separates pairs and a comma separates x from y, in Java float
                // formatting: points (1.5,2) and (3,4) give "1.5,2.0 3.0,4.0".
                text.append(text.length() > 0 ? " " : "").append(point.x).append(',').append(point.y);
            }
            return text.toString();
        }

        @Override
        public PointF[] unmarshall(Class<PointF[]> type, String text) {
            // Reverses marshall by splitting on spaces and then on commas, giving one point per
            // pair. A pair without a comma throws ArrayIndexOutOfBoundsException, and a
            // non-numeric part throws NumberFormatException.
            String[] pairs = text.split(" ");
            PointF[] points = new PointF[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                String[] xy = pairs[i].split(",");
                points[i] = new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            return points;
        }
    }

    @DynamoDBTable(tableName = "Items")
    public static class ItemBase implements Syncable {
        /**
         * cacheId and refId are protected so AnnotationItem can join them into its hash key. Their
         * getters are marked ignored, so neither is mapped as an attribute of its own.
         */
        protected String cacheId;
        protected String refId;
        /**
         * The range key item_id, which getKey also returns.
         */
        protected String itemId;
        private String note;
        private String reference;
        private String title;
        private Long modificationDate = 0L;
        private Long creationDate = 0L;
        /**
         * All dates default to 0, and a pending date above 0 is what makes isDeleted report true.
         */
        private Long pendingModificationDate = 0L;
        private String metadata;

        /**
         * Splits "cacheId#refId". A null or empty key, or one without exactly one '#' such as "c1"
         * or "a#b#c", leaves both fields unchanged.
         */
        public void setParent(String key) {
            if (!TextUtils.isEmpty(key)) {
                String[] index = key.split("#");
                if (index.length == 2) {
                    cacheId = index[0];
                    refId = index[1];
                }
            }
        }

        /**
         * The cache id doubles as the user id, and this getter is kept out of the mapped
         * attributes.
         */
        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return cacheId;
        }

        public void setCacheId(String cacheId) {
            this.cacheId = cacheId;
        }

        @Override
        @DynamoDBIgnore
        public String getRefId() {
            return refId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        @Override
        @DynamoDBIgnore
        public String getKey() {
            return itemId;
        }

        /**
         * getKey returns the same itemId, but only this getter is mapped, as the range key.
         */
        @DynamoDBRangeKey(attributeName = "item_id")
        public String getId() {
            return itemId;
        }

        @Override
        public void setId(String id) {
            this.itemId = id;
        }

        @Override
        @DynamoDBAttribute(attributeName = "creation_date")
        public Long getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(Long creationDate) {
            this.creationDate = creationDate;
        }

        /**
         * Also the range key of the local secondary index that find switches to when it gets a
         * modification_date condition.
         */
        @Override
        @DynamoDBIndexRangeKey(attributeName = "modification_date", localSecondaryIndexName = "modification_date-index")
        public Long getModificationDate() {
            return modificationDate;
        }

        /**
         * While the item counts as deleted, the pending date follows each new modification date:
         * with pending 5, setModificationDate(9) makes pending 9. With pending 0, it stays 0.
         */
        public void setModificationDate(Long modificationDate) {
            this.modificationDate = modificationDate;
            if (isDeleted()) {
                this.pendingModificationDate = this.modificationDate;
            }
        }

        @DynamoDBAttribute(attributeName = "note")
        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        @Override
        @DynamoDBAttribute(attributeName = "reference")
        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        @Override
        @DynamoDBAttribute(attributeName = "title")
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Equality is by item id alone against any Syncable, whatever its parent or type.
         */
        @Override
        public boolean equals(Object object) {
            if (object != null && object instanceof Syncable) {
                return getKey().equals(((Syncable)object).getKey());
            }
            return false;
        }

        @Override
        @DynamoDBIgnore
        public boolean isDeleted() {
            // Looks only at the in-memory pending date.
            return this.pendingModificationDate != null && this.pendingModificationDate > 0;
        }

        /**
         * true copies the current modification date, so it marks the item deleted only when that
         * date is above 0. modificationDate 120 gives pending 120 and isDeleted true, while
         * modificationDate 0 changes nothing. false resets pending to 0.
         */
        public void setModificationPending(boolean flag) {
            if (flag) {
                this.pendingModificationDate = this.modificationDate;
            }
            else {
                this.pendingModificationDate = 0L;
            }
        }

        public void setMetadata(String metadata) {
            this.metadata = metadata;
        }

        @Override
        @DynamoDBAttribute(attributeName = "metadata")
        public String getMetadata() {
            return metadata;
        }
    }

    /**
     * Converter that lets save and delete always hand DynamoDBMapper the annotated AnnotationItem
     * class.
     */
    static class AnnotationMapper implements IMapper
    {
        @Override
        public Object convert(Object annotation) {
            return toAnnotation((Annotation) annotation);
        }

        public AnnotationItem toAnnotation(Annotation annotation) {
            AnnotationItem item;

            // An AnnotationItem is returned as the same object, not a copy, so the caller's
            // instance is what gets saved or deleted.
            if (annotation instanceof AnnotationItem) {
                return (AnnotationItem) annotation;
            }

            // Any other Annotation is copied through its getters. getUserId and getRefId fill the
            // two halves of the hash key, and getKey fills item_id.
            item = new AnnotationItem();
            item.setCacheId(annotation.getUserId());
            item.setTitle(annotation.getTitle());
            item.setNote(annotation.getNote());
            item.setReference(annotation.getReference());
            // setPoints keeps the default (0,0) pair unless the source returns exactly two points.
            item.setPoints(annotation.getPoints());
            item.setRefId(annotation.getRefId());
            item.setId(annotation.getKey());
            item.setSelectedText(annotation.getSelectedText());
            item.setMetadata(annotation.getMetadata());
            item.setType(annotation.getType());
            item.setRgba(annotation.getRgba());
            item.setCreationDate(annotation.getCreationDate());
            item.setModificationDate(annotation.getModificationDate());
            item.setNote(annotation.getNote());
            item.setTitle(annotation.getTitle());
            return item;
        }
    }

    public AnnotationRepository(AmazonDynamoDBClient client) {
        dynamoMapper = new DynamoDBMapper(client);
    }

    /**
     * Null criteria or an empty condition list falls back to a full scan through getAll().
     * "parent" is split as "cacheId#refId" into the hash key object. "id" becomes
     * a string condition on item_id, and "modification_date" switches the query to the local
     * secondary index. Any other name becomes a query filter, typed S for String values and N for
     * everything else, using toString().
     */
    @Override
    public List<Annotation> find(ObjectCriteria criteria) {
        List<Annotation> items;
        if (criteria != null && criteria.getConditions().size() != 0)
        {
            List<IQueryCondition> conditions;
            conditions = criteria.getConditions();
            DynamoDBQueryExpression queryExpression = new DynamoDBQueryExpression();
            // For example, parent "c1#r7" plus modification_date GT 100: the hash key object gets
            // cacheId c1 and refId r7, and the query runs on modification_date-index with the
            // number 100 as its range condition.
            for (IQueryCondition condition : conditions) {
                // A fresh item for each condition, used only when the condition is "parent", as
                // the hash key object.
                AnnotationItem annotationItem = new AnnotationItem();
                Condition qf;
                qf = new Condition();
                if (condition.getAttributeName().equals("parent")) {
                    annotationItem.setParent(condition.getValue().toString());
                    queryExpression.withHashKeyValues(annotationItem);
                } else if (condition.getAttributeName().equals("id")) {
                    qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                    queryExpression.withRangeKeyCondition("item_id", qf);
                } else if (condition.getAttributeName().equals("modification_date")) {
                    qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                    queryExpression.withIndexName("modification_date-index").withRangeKeyCondition(condition.getAttributeName(), qf);
                } else {
                    if (condition.getValue() instanceof String) {
                        qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                    } else {
                        qf.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                    }
                    queryExpression.withQueryFilterEntry(condition.getAttributeName(), qf);
                }
            }
            PaginatedQueryList<AnnotationItem> result = dynamoMapper.query(AnnotationItem.class, queryExpression);
            // The query returns a lazily paged list, and copying it into an ArrayList fetches
            // every page here.
            items = new ArrayList(result);
        } else {
            items = getAll();
        }

        return items;
    }

    /**
     * Full table scan. An AmazonServiceException is printed and thrown again.
     */
    @Override
    public List<Annotation> getAll()
    {
        List<Annotation> items;
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();

        try {
            PaginatedScanList<AnnotationItem> result = dynamoMapper.scan(AnnotationItem.class, scanExpression);
            // Copying the paged scan result reads the whole table before returning.
            items = new ArrayList(result);
        } catch (AmazonServiceException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return items;
    }

    public boolean saveAnnotation(Annotation annotation)
    {
        // Conversion supplies the key parts: parent from cacheId and refId, and item_id from the
        // key.
        AnnotationItem item = annotationMapper.toAnnotation(annotation);
        // Writes the item under that parent and item_id.
        dynamoMapper.save(item);
        // Returns false in every case, whatever the save did.
        return false;
    }

    public boolean deleteAnnotation(Annotation annotation)
    {
        AnnotationItem item = annotationMapper.toAnnotation(annotation);
        // The row to delete is chosen by the item's key attributes, parent and item_id.
        dynamoMapper.delete(item);
        // Returns false in every case, like saveAnnotation.
        return false;
    }

    /**
     * A query needs the parent, so the table is scanned for the item_id. Returns the first match,
     * or null when nothing matches.
     */
    public Annotation findByItemId(String id) {
        // item_id is compared with EQ as a String attribute. A scan filter is applied to items
        // after they are read, so the whole table is still read.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression().withFilterConditionEntry("item_id",
                new Condition().withComparisonOperator("EQ").withAttributeValueList(new AttributeValue().withS(id)));
        List<Annotation> result = new ArrayList(dynamoMapper.scan(AnnotationItem.class, scanExpression));
        // When several parents hold the same item_id, the first item the scan yields is returned.
        return result.size() > 0 ? result.get(0) : null;
    }

    public Annotation newAnnotation() {
        // A blank item with default points, type and rgba; nothing is stored until it is saved.
        return new AnnotationItem();
    }
}
