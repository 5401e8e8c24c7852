/*
 * Groups the enums for layout element states; LoadState has just two values.
 */
package com.ralvavan.dp.reader.model;

/**
 * States of a layout element.
 */
public class Status
{
    /**
     * Loading state of a layout element's content.
     */
    public enum LoadState
    {
        Loading,
        Loaded
    }
}
