/*
 * Ties the issue manager to activity callbacks. Making the instance initializes the manager, which
 * reads the stored catalogue and fetches it. Each resume asks KioskLifecycleHelper whether an
 * activity stopped since the last resume and, if so, fetches the catalogue again.
 */
package com.ralvavan.dp.template.kiosk.manager;

import android.app.Activity;
import android.content.Context;

/**
 * The kiosk's start: its first instance loads the catalogue; a kiosk activity resumed after one
 * was stopped fetches the catalogue again.
 */
public class KioskStartup
{
    private static KioskStartup _instance;
    private final Context _context;
    
    private KioskStartup(Context context)
    {
        _context = context;
        // Registers no listener; only the manager's first initialize call loads anything.
        KioskIssueManager.getInstance(context).initialize(context, null, null);
    }
    
    /** One instance per application context. */
    public static synchronized KioskStartup getInstance(Context context)
    {
        if (_instance == null || _instance._context != context.getApplicationContext())
            _instance = new KioskStartup(context.getApplicationContext());
        return _instance;
    }
    
    public void onActivityResumed(Activity activity)
    {
        // takeStopped clears the flag, so only the first resume after a stop refreshes.
        if (KioskLifecycleHelper.getInstance(activity).takeStopped())
            KioskIssueManager.getInstance(activity).refreshIssues();
    }
}
