package com.ralvavan.dp.connection.error;

/**
 * A failed exchange with a kiosk service; the listeners get its message beside it.
 */
public class ConnectionError
{
}
