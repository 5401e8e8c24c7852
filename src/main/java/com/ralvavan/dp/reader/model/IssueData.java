/*
 * Wraps an issue id in an immutable holder that stores and returns the value unchanged.
 */
package com.ralvavan.dp.reader.model;

/**
 * The kiosk issue a document belongs to, as the reader settings give it.
 */
public class IssueData
{
    private final String _issueId;

    public IssueData(String issueId)
    {
        _issueId = issueId;
    }

    public String getIssueId()
    {
        return _issueId;
    }
}
