/*
 * A singleton factory of main-looper Handlers that wrap the normal dispatch in a catch of
 * RuntimeException. A failing message is logged instead of reaching the looper.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Makes main-thread handlers whose messages cannot bring the application down: an exception
 * thrown by a message is logged.
 */
public class SafeHandler
{
    private static final SafeHandler instance = new SafeHandler();

    public static SafeHandler getInstance()
    {
        return instance;
    }

    public Handler createHandler()
    {
        // Each call gives a new handler; messages sent to any of them run on the main thread.
        return new Handler(Looper.getMainLooper())
        {
            @Override
            public void dispatchMessage(Message msg)
            {
                try
                {
                    super.dispatchMessage(msg);
                }
                catch (RuntimeException e)
                {
                    Log.e("SafeHandler", "message failed", e);
                }
            }
        };
    }
}
