/*
 * Creates a new web view each time the view is created and loads the address from getUrl, which
 * subclasses override to show other pages.
 */
package com.ralvavan.dp.template.kiosk.component.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.template.kiosk.utils.KioskConfig;

/**
 * Shows the kiosk's web page (the kiosk_webview_url setting); links open in place and back
 * goes back through them.
 */
public class WebViewFragment extends Fragment
{
    private WebView _webView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _webView = new WebView(getActivity());
        // A plain WebViewClient makes followed links load inside this view instead of being handed
        // to another app.
        _webView.setWebViewClient(new WebViewClient());
        _webView.loadUrl(getUrl());
        return _webView;
    }
    
    /**
     * Read on every view creation, so a changed setting takes effect the next time the view is
     * built.
     */
    protected String getUrl()
    {
        return KioskConfig.getWebViewUrl(getActivity());
    }
    
    /** Goes back one page when there is one; false leaves the press to the activity. */
    public boolean handleBackPressed()
    {
        // _webView is null before the view is created, so a back press then returns false and
        // stays with the activity.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return false;
    }
}
