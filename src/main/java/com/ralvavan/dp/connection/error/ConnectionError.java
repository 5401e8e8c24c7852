package com.ralvavan.dp.connection.error;

/**
 * A failed exchange with a kiosk service, with the message that tells why.
 */
public class ConnectionError
{
    private final String _message;
    
    public ConnectionError(String message)
    {
        _message = message;
    }
    
    public String getMessage()
    {
        return _message;
    }
}
