/*
 * A single static final flag; code that checks it keeps debug-only paths switched off.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Debug switch of the reader: when on, web views can be inspected, log their console and show their
 * scroll zones. Off in the app.
 */
public class ReaderDebug
{
    public static final boolean ENABLED = false;
}
