/*
 * Test-only subclass that starts an interstitial load right after creation and writes the name of
 * the last state hook reached into state. It finishes itself once the ad is hidden.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.os.Bundle;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Example app screen: shows an interstitial ad when it opens and closes when the ad is hidden.
 */
public class SmartAdExampleActivity extends SmartAdActivity
{
    /**
     * Null until a hook runs, then "default", "expanded" or "hidden". It is package-private so the
     * test in this package can read it.
     */
    String state;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadInterstitialAd();
    }

    @Override
    protected SASAdView.a getAdResponseHandler()
    {
        return null;
    }

    @Override
    protected void onSmartAdViewExapanded()
    {
        state = "expanded";
    }

    @Override
    protected void onSmartAdViewDefault()
    {
        state = "default";
    }

    @Override
    protected void onSmartAdViewHidden()
    {
        state = "hidden";
        finish();
    }
}
