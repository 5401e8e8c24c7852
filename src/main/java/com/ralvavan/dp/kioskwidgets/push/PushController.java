/*
 * Keeps one controller per application context and records in the private "push" preferences
 * whether the user accepted notifications. initialize saves the sender id and registers it when a
 * stored yes exists. The popup asks only while no answer is stored and, on yes, registers the
 * saved id, so initialize must come first or register is handed null.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.basthome.android.R;
import com.ralvavan.stubs.PushService;

/**
 * Push notifications: asks the user once whether to receive them and, if so, registers the
 * sender with the push service. The answer is kept in the "push" preferences.
 */
public class PushController
{
    private static PushController _instance;
    private final Context _context;
    private final SharedPreferences _preferences;
    private String _senderId;
    
    private PushController(Context context)
    {
        _context = context;
        _preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
    
    /** One instance per application context. */
    public static synchronized PushController getInstance(Context context)
    {
        // Identity check against the application context, so every activity of the same app reuses
        // the instance.
        if (_instance == null || _instance._context != context.getApplicationContext())
            _instance = new PushController(context.getApplicationContext());
        return _instance;
    }
    
    /** Registers the sender when the user has accepted notifications. */
    public void initialize(String senderId)
    {
        _senderId = senderId;
        if (_preferences.getBoolean("enabled", false))
            new PushService().register(senderId);
    }
    
    /**
     * Asks, the first time only, whether to enable notifications; onAnswered is not used (its
     * caller passes null).
     */
    public void displayEnableNotificationsPopup(Activity activity, Runnable onAnswered)
    {
        // A stored no suppresses the popup just as a yes does, so it appears at most once until
        // the preferences are cleared.
        if (_preferences.contains("enabled"))
            return;
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Backing out of the dialog calls neither button listener, so nothing is stored
                // and the popup returns next time.
                boolean enabled = which == DialogInterface.BUTTON_POSITIVE;
                _preferences.edit().putBoolean("enabled", enabled).apply();
                if (enabled)
                    new PushService().register(_senderId);
            }
        };
        new AlertDialog.Builder(activity).setMessage(R.string.kiosk_push_popup)
                .setPositiveButton(android.R.string.yes, answer)
                .setNegativeButton(android.R.string.no, answer).show();
    }
}
