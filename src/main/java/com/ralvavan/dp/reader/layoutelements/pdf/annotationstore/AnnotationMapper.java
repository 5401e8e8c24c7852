/*
 * Translates between rows of the annotations table and MarkupAnnotation objects for the generic
 * repository. Reading builds a TextAnnotation from the four stored coordinates. It then wraps that
 * annotation in an underline, cross-out or highlight decoration according to the stored selection
 * mode, and copies identity, dates and text fields onto it. Writing requires exactly two ratio
 * points and assigns an id when the base annotation has none. It also records the color of the
 * first base annotation and a selection mode derived from the decorations present.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotationstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.BaseAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.CrossOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.TextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.HighlightPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.markup.HighlightTool;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

/**
 * Converts between annotation rows and MarkupAnnotation. Positions are stored as ratios, and the
 * selection mode decides which decoration wraps the text annotation.
 */
public class AnnotationMapper implements ISqlMapper<MarkupAnnotation>
{
    /**
     * The cast assumes the repository passes a Cursor already positioned on a row.
     */
    @Override
    public MarkupAnnotation convert(Object object)
    {
        return toAnnotation((Cursor) object);
    }

    @Override
    public MarkupAnnotation create() {
        return newAnnotation();
    }

    @Override
    public ContentValues createSaveValues(MarkupAnnotation object) {
        return toContentValues(object);
    }

    @Override
    public String getId(MarkupAnnotation object) {
        return buildId(object);
    }

    public MarkupAnnotation toAnnotation(Cursor cursor)
    {
        int xStartColumn = cursor.getColumnIndex("start_x");
        int yStartColumn = cursor.getColumnIndex("start_y");

        int xEndColumn = cursor.getColumnIndex("end_x");
        int yEndColumn = cursor.getColumnIndex("end_y");


        // Stored values are ratios, not page pixels, and are narrowed to float for PointF.
        double xStart = cursor.getDouble(xStartColumn);
        double yStart = cursor.getDouble(yStartColumn);
        double xEnd = cursor.getDouble(xEndColumn);
        double yEnd = cursor.getDouble(yEndColumn);


        PointF startPointF = new PointF((float) xStart, (float) yStart);
        PointF endPointF = new PointF((float)xEnd, (float) yEnd);

        MarkupAnnotation annotation = new TextAnnotation(startPointF, endPointF);
        int color = cursor.getInt(cursor.getColumnIndex("color"));
        // Created for every row but only used when the mode is HIGHLIGHT; the stored color is
        // ignored for the other modes.
        HighlightPaint highlightPaint = new HighlightPaint(HighlightPaint.FILL);

        int selectionMode = cursor.getInt(cursor.getColumnIndex("selection_mode"));

        // The three modes carry distinct values (1, 2, 3), so at most one branch applies. Any
        // other value leaves the plain TextAnnotation unwrapped.
        if (selectionMode == AnnotationRepository.SelectionMode.UNDERLINE.getValue())
        {
            // Underline and cross-out take their style from a new HighlightTool rather than from
            // the stored color.
            annotation = new UnderlineAnnotation(annotation, null, new HighlightTool().getUnderlineStyle());
        }
        if (selectionMode == AnnotationRepository.SelectionMode.CROSS_OUT.getValue())
        {
            annotation = new CrossOutAnnotation(annotation, null, new HighlightTool().getCrossOutStyle());
        }
        if (selectionMode == AnnotationRepository.SelectionMode.HIGHLIGHT.getValue())
        {
            highlightPaint.getPaint().setColor(color);
            highlightPaint.getPaint().setStyle(Paint.Style.FILL);

            annotation = new HighlightAnnotation(annotation, null, highlightPaint);
        }

        int idCol = cursor.getColumnIndex("id");
        String syncAnnotationId = cursor.getString(idCol);

        // Identity fields go on the base annotation, which buildId reads. A reloaded annotation
        // therefore keeps its id, and a later save replaces the same row.
        annotation.getBaseAnnotation().setId(syncAnnotationId);

        int userIdCol = cursor.getColumnIndex("user_id");
        String userId = cursor.getString(userIdCol);

        annotation.getBaseAnnotation().setUserId(userId);

        int refIdCol = cursor.getColumnIndex("ref_id");
        String refId = cursor.getString(refIdCol);

        annotation.getBaseAnnotation().setRefId(refId);

        int modificationDateCol = cursor.getColumnIndex("modification_date");
        Long modificationDate = cursor.getLong(modificationDateCol);

        annotation.getBaseAnnotation().setModificationDate(modificationDate);

        int creationDateCol = cursor.getColumnIndex("creation_date");
        Long creationDate = cursor.getLong(creationDateCol);

        annotation.getBaseAnnotation().setCreationDate(creationDate);

        int deletedCol = cursor.getColumnIndex("deleted");
        // Only the stored value 1 counts as deleted; 0 or any other integer reads as not deleted.
        Boolean deleted = cursor.getInt(deletedCol) == 1;

        annotation.setDeleted(deleted);

        annotation.setPath(cursor.getString(cursor.getColumnIndex("path")));
        annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));

        annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
        annotation.setText(cursor.getString(cursor.getColumnIndex("text")));

        return annotation;
    }


    public ContentValues toContentValues(MarkupAnnotation annotation)
    {
        ContentValues result = new ContentValues();

        // Exactly two points, start then end, are required. AnnotationRepository.save catches this
        // exception and reports false.
        PointF[] ratios = annotation.getRatios();
        if (ratios == null || ratios.length != 2)
        {
            throw new IllegalStateException("Annotation can't be saved without ratios");
        }

        // buildId may assign a new UUID to the base annotation, so later saves reuse the same id
        // and replace the row.
        result.put("id", buildId(annotation));
        result.put("user_id", annotation.getUserId());
        result.put("ref_id", annotation.getRefId());

        result.put("start_x", ratios[0].x);
        result.put("start_y", ratios[0].y);
        result.put("end_x", ratios[1].x);
        result.put("end_y", ratios[1].y);


        result.put("creation_date", annotation.getCreationDate());
        result.put("modification_date", annotation.getModificationDate());
        // getPdfSource must return non-null here, or a NullPointerException aborts the save.
        result.put("pdf_path", annotation.getPdfSource().getPath());


        // Stored as 1 or 0, matching the == 1 test used when reading.
        result.put("deleted", annotation.isDeleted() ? 1 : 0);
        result.put("path", annotation.getPath());

        result.put("title", annotation.getTitle());
        result.put("note", annotation.getNote());
        result.put("metadata", annotation.getMetadata());


        MarkupAnnotation syncAnnotation = annotation.getBaseAnnotation();
        // Text is only written when the base annotation is a TextAnnotation. For a 300-character
        // selection, only the first 250 characters are stored.
        if (syncAnnotation instanceof TextAnnotation)
        {
            String textSelection = ((TextAnnotation) syncAnnotation).getTextSelection().getText();
            result.put("text", textSelection.substring(0, Math.min(250,textSelection.length())));
        }

        // Takes the color of the first base annotation only, because the break ends the loop after
        // one pass. With no base annotations the stored color is 0.
        int color = 0;
        for (BaseAnnotation baseAnnotation : annotation.getBaseAnnotations())
        {
            color = baseAnnotation.getPaint().getPaint().getColor();
            break;
        }

        result.put("color", color);

        // Defaults to HIGHLIGHT when no decoration matches. The checks run in order and a later
        // match overrides an earlier one, so an annotation that is both underline and cross-out is
        // saved as CROSS_OUT.
        AnnotationRepository.SelectionMode selectionMode = AnnotationRepository.SelectionMode.HIGHLIGHT;
        if (annotation.isInstance(HighlightAnnotation.class))
        {
            selectionMode = AnnotationRepository.SelectionMode.HIGHLIGHT;
        }
        if (annotation.isInstance(UnderlineAnnotation.class))
        {
            selectionMode = AnnotationRepository.SelectionMode.UNDERLINE;
        }
        if (annotation.isInstance(CrossOutAnnotation.class))
        {
            selectionMode = AnnotationRepository.SelectionMode.CROSS_OUT;
        }
        result.put("selection_mode", selectionMode.getValue());


        return result;
    }

    /**
     * Returns null when the annotation or its base annotation is null. Otherwise it returns the
     * existing id, or, when that id is empty, a random UUID that is also stored back on the base
     * annotation.
     */
    public String buildId(MarkupAnnotation annotation)
    {
        if (annotation != null && annotation.getBaseAnnotation() != null)
        {
            String id = annotation.getBaseAnnotation().getId();
            if (TextUtils.isEmpty(id))
            {
                id = UUID.randomUUID().toString();
                annotation.getBaseAnnotation().setId(id);
            }
            return id;
        }
        return null;
    }


    /**
     * Returns null, so create() on this mapper yields no annotation.
     */
    public MarkupAnnotation newAnnotation()
    {
        return null;
    }
}
