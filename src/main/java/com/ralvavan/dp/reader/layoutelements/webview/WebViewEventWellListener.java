/*
 * Gives the touch well the LEWebView it was built with, which is its only state.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;

/**
 * A web-view element's place in the touch well: the element's area.
 */
public class WebViewEventWellListener implements EventWellListener<LEWebView>
{
    private final LEWebView _webView;

    public WebViewEventWellListener(LEWebView webView)
    {
        _webView = webView;
    }

    @Override
    public LEWebView getView()
    {
        return _webView;
    }
}
