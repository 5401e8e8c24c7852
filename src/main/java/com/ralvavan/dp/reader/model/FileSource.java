/*
 * Pairs a source's type with two paths: the type is fixed at construction, while both paths can be
 * replaced later through the setters.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * A file, folder or URL that a layout element shows: its path relative to the document folder and
 * its absolute path (the URL itself for a URL source).
 */
public class FileSource implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Final, so a source never changes between file, folder and URL.
     */
    private final Constants.FileSourceType _type;
    private String _relativePath;
    private String _absoluteFilePath;

    public FileSource(Constants.FileSourceType type, String relativePath, String absoluteFilePath)
    {
        _type = type;
        _relativePath = relativePath;
        _absoluteFilePath = absoluteFilePath;
    }

    public Constants.FileSourceType getType()
    {
        return _type;
    }

    public String getRelativePath()
    {
        return _relativePath;
    }

    public void setRelativePath(String relativePath)
    {
        _relativePath = relativePath;
    }

    public String getAbsoluteFilePath()
    {
        return _absoluteFilePath;
    }

    /**
     * Replaces only the absolute path and leaves the relative path untouched, so a caller changing
     * one path must keep the other consistent itself.
     */
    public void setAbsoluteFilePath(String absoluteFilePath)
    {
        _absoluteFilePath = absoluteFilePath;
    }
}
