package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

/**
 * Settings the player hands to an opened document and to each of its layout elements: who reads,
 * which issue, and how quiz elements connect. Each may be null.
 */
public class ReaderSettings
{
    private final UserData _userData;
    private final IssueData _issueData;
    private final QuizzConnectionData _quizzConnectionData;

    public ReaderSettings(UserData userData, IssueData issueData, QuizzConnectionData quizzConnectionData)
    {
        _userData = userData;
        _issueData = issueData;
        _quizzConnectionData = quizzConnectionData;
    }

    public UserData getUserData()
    {
        return _userData;
    }

    public IssueData getIssueData()
    {
        return _issueData;
    }

    public QuizzConnectionData getQuizzConnectionData()
    {
        return _quizzConnectionData;
    }
}
