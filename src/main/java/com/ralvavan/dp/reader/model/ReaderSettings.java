/*
 * Bundles the reader's user, issue and quiz connection data, all fixed at construction, with one
 * relay listener that can be set or cleared at any time.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

/**
 * Settings the player hands to an opened document and to each of its layout elements: who reads,
 * which issue, how quiz elements connect, and who is told of their quiz server's requests (a quiz
 * element starts its server only when there is such a listener). Each may be null.
 */
public class ReaderSettings
{
    /**
     * Told of each request that a quiz element's web server relays to the quiz end point, with the
     * end point's answer status.
     */
    public interface WebServerControllerListener
    {
        void onRequestRelayed(String uri, int status);
    }

    private final UserData _userData;
    private final IssueData _issueData;
    private final QuizzConnectionData _quizzConnectionData;
    /**
     * The only setting that is neither final nor passed to the constructor. It starts null, so
     * quiz elements start no server until a listener is set.
     */
    private WebServerControllerListener _webServerControllerListener;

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

    public WebServerControllerListener getWebServerControllerListener()
    {
        return _webServerControllerListener;
    }

    /**
     * Replaces any earlier listener, because only one is held: a second caller takes over from the
     * first, and null removes it.
     */
    public void setWebServerControllerListener(WebServerControllerListener webServerControllerListener)
    {
        _webServerControllerListener = webServerControllerListener;
    }
}
