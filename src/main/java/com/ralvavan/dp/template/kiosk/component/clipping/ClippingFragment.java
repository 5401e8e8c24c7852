/*
 * Reuses the web view fragment and overrides only the address, so loading, in-place links and back
 * handling all come from it.
 */
package com.ralvavan.dp.template.kiosk.component.clipping;

import com.ralvavan.dp.template.kiosk.component.webview.WebViewFragment;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;

/**
 * The press clippings: the clipping pages at the kiosk_clipping_url setting, browsed like the
 * web view tab.
 */
public class ClippingFragment extends WebViewFragment
{
    @Override
    protected String getUrl()
    {
        return KioskConfig.getClippingUrl(getActivity());
    }
}
