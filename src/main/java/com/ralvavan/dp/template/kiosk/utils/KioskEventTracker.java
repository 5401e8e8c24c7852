/*
 * A per-application-context singleton that gives PacketStore the current time, the activity's
 * simple class name and a screen name on every tracking call. trackActivity is trackScreen with a
 * null screen.
 */
package com.ralvavan.dp.template.kiosk.utils;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketStore;

/**
 * Records each activity and screen the user sees as a packet kept on the device, for the
 * monitoring report.
 */
public class KioskEventTracker
{
    private static KioskEventTracker _instance;
    private final Context _context;
    
    private KioskEventTracker(Context context)
    {
        _context = context;
    }
    
    /** One instance per application context. */
    public static synchronized KioskEventTracker getInstance(Context context)
    {
        if (_instance == null || _instance._context != context.getApplicationContext())
            _instance = new KioskEventTracker(context.getApplicationContext());
        return _instance;
    }
    
    public void trackActivity(Activity activity)
    {
        trackScreen(activity, null);
    }
    
    public void trackScreen(Activity activity, String screen)
    {
        // Uses wall-clock milliseconds and the simple class name, so activities with the same name
        // in different packages are recorded alike.
        PacketStore.getInstance(_context).add(System.currentTimeMillis(), activity.getClass().getSimpleName(), screen);
    }
}
