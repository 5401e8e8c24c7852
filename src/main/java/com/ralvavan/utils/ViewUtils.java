/*
 * Runs a script in a WebView from any thread, moving the call to the UI thread when needed.
 */
package com.ralvavan.utils;

import android.os.Looper;
import android.webkit.WebView;

public class ViewUtils
{
    /**
     * Runs the script in the web view on the main thread.
     */
    public static void evaluateJavascript(final WebView webView, final String script)
    {
        // On the main thread the script runs at once; otherwise post queues it, so it runs after
        // this method returns.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // The null callback discards the script's result.
            webView.evaluateJavascript(script, null);
        }
        else
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
