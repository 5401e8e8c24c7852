/*
 * Describes an image element by its file source, fixed at construction, on top of the base frame,
 * colour and interaction defaults.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * An image element, such as the snapshot shown in place of a web view: the image file.
 */
public class LEImageDescription extends LayoutElementDescription
{
    private static final long serialVersionUID = 1L;

    private final FileSource _fileSource;

    public LEImageDescription(FileSource fileSource)
    {
        // The source is stored as given, null included.
        _fileSource = fileSource;
    }

    public FileSource getFileSource()
    {
        return _fileSource;
    }
}
