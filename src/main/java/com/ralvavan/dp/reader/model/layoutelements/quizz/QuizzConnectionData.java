/*
 * An immutable holder for a quiz element's connection values, each stored and returned exactly as
 * passed to the constructor.
 */
package com.ralvavan.dp.reader.model.layoutelements.quizz;

/**
 * How a quiz element reaches its quiz server: the end point, the credentials, and the parameters
 * added to the quiz page's address.
 */
public class QuizzConnectionData
{
    private final String _endPoint;
    private final String _userName;
    private final String _password;
    /**
     * Kept as one raw string; nothing here splits it into parameters or encodes it.
     */
    private final String _quizzConnectionParams;

    public QuizzConnectionData(String endPoint, String userName, String password, String quizzConnectionParams)
    {
        _endPoint = endPoint;
        _userName = userName;
        _password = password;
        _quizzConnectionParams = quizzConnectionParams;
    }

    public String getEndPoint()
    {
        return _endPoint;
    }

    public String getUserName()
    {
        return _userName;
    }

    public String getPassword()
    {
        return _password;
    }

    public String getQuizzConnectionParams()
    {
        return _quizzConnectionParams;
    }
}
