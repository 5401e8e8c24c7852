/*
 * Wraps a login string in an immutable holder; the value is stored and returned unchanged.
 */
package com.ralvavan.dp.reader.model;

/**
 * The reader's user, as the reader settings give it.
 */
public class UserData
{
    private final String _cryptedLogin;

    public UserData(String cryptedLogin)
    {
        _cryptedLogin = cryptedLogin;
    }

    public String getCryptedLogin()
    {
        return _cryptedLogin;
    }
}
