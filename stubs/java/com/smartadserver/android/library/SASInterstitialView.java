// Stand-in for the Smart AdServer interstitial (ad service, not rebuilt): a SASAdView stand-in that,
// asked for an ad, lays itself over the whole screen of the activity that created it.
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView
{
    public SASInterstitialView(Context context)
    {
        super(context);
    }

    @Override
    public void a(int siteId, String pageId, int formatId, boolean master, String target, a handler)
    {
        if (getParent() == null && getContext() instanceof Activity)
        {
            ((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        super.a(siteId, pageId, formatId, master, target, handler);
    }
}
