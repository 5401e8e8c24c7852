/*
 * Holds an immutable orientation code that callers compare with the two constants below.
 */
package com.ralvavan.dp.reader.model;

/**
 * Description of a layout: the device orientation it is made for (0 for any).
 */
public class LayoutDescription
{
    public static final int LAYOUT_ORIENTATION_VERTICAL = 1;
    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 2;

    private final int _orientation;

    /**
     * The value is stored unchecked, so codes other than 1 and 2 pass through as given.
     */
    public LayoutDescription(int orientation)
    {
        _orientation = orientation;
    }

    public int getOrientation()
    {
        return _orientation;
    }
}
