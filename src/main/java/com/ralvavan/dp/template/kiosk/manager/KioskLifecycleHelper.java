/*
 * Holds one flag per application context: onActivityStopped sets it, and takeStopped reads and
 * clears it, so KioskStartup.onActivityResumed refreshes the catalogue at most once per stop.
 */
package com.ralvavan.dp.template.kiosk.manager;

import android.app.Activity;
import android.content.Context;

/**
 * Remembers that a kiosk activity was stopped (the user went to the reader, the settings or
 * another app), so that KioskStartup refreshes the catalogue when the kiosk comes back.
 */
public class KioskLifecycleHelper
{
    private static KioskLifecycleHelper _instance;
    private final Context _context;
    /**
     * Starts false, so the first resume after the instance is made triggers no refresh.
     */
    private boolean _stopped;
    
    private KioskLifecycleHelper(Context context)
    {
        _context = context;
    }
    
    /** One instance per application context. */
    public static synchronized KioskLifecycleHelper getInstance(Context context)
    {
        // A new application context brings a new instance with the flag cleared.
        if (_instance == null || _instance._context != context.getApplicationContext())
            _instance = new KioskLifecycleHelper(context.getApplicationContext());
        return _instance;
    }
    
    public void onActivityStopped(Activity activity)
    {
        _stopped = true;
    }
    
    /** Whether an activity stopped since the last call. */
    boolean takeStopped()
    {
        // Reading and clearing together means several stops before one resume still give a single
        // refresh.
        boolean stopped = _stopped;
        _stopped = false;
        return stopped;
    }
}
