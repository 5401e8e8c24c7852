/*
 * Base description that typed layout elements extend. Its defaults make a fresh element an
 * interactive, white, zero-size frame at the origin.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Description of an element laid on a spread: its frame in the spread's coordinates, its type id,
 * whether the user may interact with it, its background colour, and the reader settings of its
 * document.
 */
public class LayoutElementDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-visible and shared by reference through the copy constructor, so changing the fields
     * of one copy's frame changes every description built from it.
     */
    Constants.Rect _frame = new Constants.Rect(0, 0, 0, 0);
    String _typeID;
    boolean _userInteractionEnable = true;
    /**
     * An Android ARGB colour int, which defaults to opaque white.
     */
    int _backgroundColor = Color.WHITE;
    /**
     * Transient, so it is not serialized: a description read back from a stream has null settings
     * until the field is set again.
     */
    transient ReaderSettings _readerSettings;

    public LayoutElementDescription()
    {
    }

    /**
     * Copy constructor: the frame and the settings are shared with the source.
     */
    public LayoutElementDescription(LayoutElementDescription description)
    {
        _frame = description._frame;
        _typeID = description._typeID;
        _userInteractionEnable = description._userInteractionEnable;
        _backgroundColor = description._backgroundColor;
        _readerSettings = description._readerSettings;
    }

    public Constants.Rect getFrame()
    {
        return _frame;
    }

    public String getTypeID()
    {
        return _typeID;
    }

    public boolean isUserInteractionEnable()
    {
        return _userInteractionEnable;
    }

    public int getBackgroundColor()
    {
        return _backgroundColor;
    }

    public ReaderSettings getReaderSettings()
    {
        return _readerSettings;
    }
}
