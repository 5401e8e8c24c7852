/*
 * Gathers the model's enums, its serializable Size and Rect value holders, and a lenient float
 * parser that never throws.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Shared types and helpers of the document model.
 */
public class Constants
{
    /**
     * Kind of document: a single PDF file, or a document folder with its XML description.
     */
    public enum AVEDocumentType
    {
        AVEDocumentTypePdf,
        AVEDocumentTypeFolder
    }

    /**
     * Where a file source points: a file or a folder of the document, or a URL.
     */
    public enum FileSourceType
    {
        File,
        Folder,
        URL
    }

    /**
     * A width and a height, in the coordinates of the spread.
     */
    public static class Size implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public float width, height;
    }

    /**
     * A rectangle: its top-left corner (x, y) and its size, in the coordinates of the spread.
     */
    public static class Rect implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public float x, y;
        /**
         * Final, so a rectangle always keeps the same Size object, but its width and height stay
         * mutable and anyone holding that Size sees later changes.
         */
        public final Size size = new Size();

        public Rect(float x, float y, float width, float height)
        {
            this.x = x;
            this.y = y;
            size.width = width;
            size.height = height;
        }
    }

    /**
     * Reads a float from a description attribute: a missing or malformed value gives 0.
     */
    public static float parseFloat(String value)
    {
        try
        {
            // The value is trimmed first, so " 12.5 " parses to 12.5, and null short-circuits to 0
            // before any parsing.
            return value == null ? 0 : Float.parseFloat(value.trim());
        }
        catch (NumberFormatException e)
        {
            // Malformed text such as "abc" also yields 0, so a caller cannot tell a real zero from
            // an unreadable value.
            return 0;
        }
    }
}
