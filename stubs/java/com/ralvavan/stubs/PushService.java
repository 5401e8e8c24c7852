package com.ralvavan.stubs;

import android.util.Log;

/**
 * STAND-IN for the push notification service, which can't be had here. Registering a sender
 * is logged and no message ever arrives.
 */
public class PushService
{
    public void register(String senderId)
    {
        Log.i("PushService", "stand-in: registered sender " + senderId + "; no message will arrive");
    }
}
