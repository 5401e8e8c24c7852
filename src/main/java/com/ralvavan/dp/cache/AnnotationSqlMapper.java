/*
 * Converts annotations to and from SQLite rows for a generic DAO through the ISqlMapper contract.
 * The interface methods take plain Objects, cast them to Cursor or Annotation, and delegate to the
 * typed methods below. Reading builds an AnnotationRepository.AnnotationItem holding a two-point
 * array, a hex colour string and a one-byte type. Writing requires exactly two points and calls
 * ensureId first, so saving an annotation without a key gives it a new random id.
 */
package com.ralvavan.dp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.sync.Annotation;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class AnnotationSqlMapper implements ISqlMapper {

    @Override
    public Object create() {
        return newAnnotation();
    }

    @Override
    public Object convert(final Object object) {
        // The argument must be a Cursor already moved to a row, or the cast throws
        // ClassCastException.
        return fromCursor((Cursor) object);
    }

    @Override
    public ContentValues createSaveValues(final Object object) {
        return toContentValues((Annotation) object);
    }

    @Override
    public String getId(final Object object) {
        // This can change the annotation, because ensureId stores a new id when none is set.
        return ensureId((Annotation) object);
    }

    public Annotation newAnnotation() {
        return new AnnotationRepository.AnnotationItem();
    }

    public Annotation fromCursor(final Cursor cursor) {
        // Columns are looked up by name, so the query must select every column read below.
        int startXIndex = cursor.getColumnIndex("start_x");
        int startYIndex = cursor.getColumnIndex("start_y");
        int endXIndex = cursor.getColumnIndex("end_x");
        int endYIndex = cursor.getColumnIndex("end_y");

        double startPointX = cursor.getDouble(startXIndex);
        double startPointY = cursor.getDouble(startYIndex);
        double endPointX = cursor.getDouble(endXIndex);
        double endPointY = cursor.getDouble(endYIndex);

        // Coordinates are stored as doubles and narrowed to float for PointF.
        PointF startPoint = new PointF((float) startPointX, (float) startPointY);
        PointF endPoint = new PointF((float) endPointX, (float) endPointY);

        final AnnotationRepository.AnnotationItem annotation = new AnnotationRepository.AnnotationItem();
        // Index 0 is the start point and index 1 is the end point, the same order toContentValues
        // writes.
        PointF[] points = {startPoint, endPoint};
        annotation.setPoints(points);
        // The stored int goes through ColorUtils.ARGToRGBA and is printed as eight uppercase hex
        // digits after '#'. For example, a result of 0xFF0000FF becomes "#FF0000FF".
        annotation.setRgba(String.format("#%08X", ColorUtils.ARGToRGBA(cursor.getInt(cursor.getColumnIndex("color")))
                & 0xFFFFFFFF));
        // The int is cast to byte, keeping only its low 8 bits, and wrapped in the one-element
        // array that toContentValues expects.
        annotation.setType(new byte[]{(byte) cursor.getInt(cursor.getColumnIndex("selection_mode"))});
        annotation.setId(cursor.getString(cursor.getColumnIndex("id")));
        annotation.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));
        annotation.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
        annotation.setCacheId(cursor.getString(cursor.getColumnIndex("user_id")));
        annotation.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
        // Only a stored value of exactly 1 reads as true.
        annotation.setModificationPending(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        annotation.setReference(cursor.getString(cursor.getColumnIndex("path")));
        annotation.setSelectedText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        annotation.setSelectedText(cursor.getString(cursor.getColumnIndex("text")));
        annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
        annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return annotation;
    }

    public ContentValues toContentValues(final Annotation annotation) {
        ContentValues values = new ContentValues();
        PointF endPointRatios[] = annotation.getPoints();
        // Saving is refused unless there are exactly two points, which fill the four coordinate
        // columns.
        if (endPointRatios == null || endPointRatios.length != 2) {
            throw new IllegalStateException("Annotation can't be saved without ratios");
        }
        values.put("id", ensureId(annotation));
        values.put("user_id", annotation.getUserId());
        values.put("ref_id", annotation.getRefId());
        values.put("start_x", endPointRatios[0].x);
        values.put("start_y", endPointRatios[0].y);
        values.put("end_x", endPointRatios[1].x);
        values.put("end_y", endPointRatios[1].y);
        values.put("creation_date", annotation.getCreationDate());
        values.put("modification_date", annotation.getModificationDate());
        values.put("deleted", annotation.isDeleted());
        values.put("path", annotation.getReference());
        values.put("title", annotation.getTitle());
        values.put("note", annotation.getNote());
        // Colour falls back to 0 when rgba is null or empty, or when parsing fails.
        int color = 0;
        if (!TextUtils.isEmpty(annotation.getRgba())) {

            try {
                // Color.parseColor throws IllegalArgumentException for strings it cannot read. The
                // catch prints the stack trace and keeps colour at 0, so the save still goes
                // ahead.
                color = ColorUtils.RGBAToARGB(Color.parseColor(annotation.getRgba()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        values.put("color", color);
        values.put("metadata", annotation.getMetadata());
        byte selectionMode[] = annotation.getType();
        // When the type is not exactly one byte, selection_mode is left out of the values entirely
        // rather than written as a default.
        if (selectionMode != null && selectionMode.length == 1) {
            values.put("selection_mode", selectionMode[0]);
        }
        values.put("text", annotation.getSelectedText());
        values.put("text", annotation.getSelectedText());
        return values;
    }

    /**
     * The key is used as the row id. If it is null or empty, a random UUID string is created and
     * stored on the annotation with setId.
     */
    public String ensureId(final Annotation annotation) {
        String id = annotation.getKey();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            annotation.setId(id);
        }
        return id;
    }

}
