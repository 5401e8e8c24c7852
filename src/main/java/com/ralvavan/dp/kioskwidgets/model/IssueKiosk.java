/*
 * Immutable issue record of id, title and document path; toString returns the title, so a list
 * adapter holding these objects shows titles.
 */
package com.ralvavan.dp.kioskwidgets.model;

/**
 * An issue of the catalogue: its id, its title and its document's path on the catalogue server.
 */
public class IssueKiosk
{
    private final String _id;
    private final String _title;
    private final String _document;
    
    /**
     * No argument is checked, so any may be null and its getter then returns null.
     */
    public IssueKiosk(String id, String title, String document)
    {
        _id = id;
        _title = title;
        _document = document;
    }
    
    public String getId()
    {
        return _id;
    }
    
    public String getTitle()
    {
        return _title;
    }
    
    public String getDocument()
    {
        return _document;
    }
    
    /** The title, as lists show it. */
    @Override
    public String toString()
    {
        return _title;
    }
}
