/*
 * An abstract base for activities that show an interstitial ad. onCreate creates the interstitial
 * view with white backgrounds and a rotating image loader, and registers a state listener that
 * logs three state values and forwards each one to an abstract hook. Subclasses call
 * loadInterstitialAd when they want an ad, and supply the response handler and the three hooks.
 * For non-phone devices the site, page, format and target values come from the tablet string
 * resources.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.utils.DeviceUtils;
import com.basthome.android.R;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

/**
 * Manage smart-ad display. You provide smart-ad id thanks to resource else you simply have to extend this class to
 * force its implementation.
 */
public abstract class SmartAdActivity extends Activity {
    
    private SASInterstitialView _interstitialView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initInterstitialView();
    }
    
    private void initInterstitialView() {
        // Created in onCreate and released in onDestroy, so loadInterstitialAd must only be called
        // between those two steps.
        _interstitialView = new SASInterstitialView(this);
        SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
        loader.setBackgroundColor(Color.WHITE);
        _interstitialView.setLoaderView(loader);
        _interstitialView.setBackgroundColor(Color.WHITE);
        
        _interstitialView.a(new SASAdView.b() {
            @Override
            public void a(SASAdView.c stateChange) {
                // Each of the three handled values is logged and then passed to its subclass hook;
                // any other value is ignored.
                switch (stateChange.a()) {
                    case 0: // expanded
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        onSmartAdViewExapanded();
                        break;
                    case 1: // default
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        onSmartAdViewDefault();
                        break;
                    case 2: // hidden
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        onSmartAdViewHidden();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    protected void loadInterstitialAd() {
        try {
            // The phone values are read first and replaced as a set when the device is not a
            // phone, so the four values always come from one device type.
            int siteId = Integer.parseInt(getString(R.string.afdptek_public_smartad_setting_phone_site_id));
            String pageId = getString(R.string.afdptek_public_smartad_setting_phone_page_id);
            int formatId = Integer.parseInt(getString(R.string.afdptek_public_smartad_setting_phone_format_id));
            String target = getString(R.string.afdptek_public_smartad_setting_phone_target);
            
            if (DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE) {
                siteId = Integer.parseInt(getString(R.string.afdptek_public_smartad_setting_tablet_site_id));
                pageId = getString(R.string.afdptek_public_smartad_setting_tablet_page_id);
                formatId = Integer.parseInt(getString(R.string.afdptek_public_smartad_setting_tablet_format_id));
                target = getString(R.string.afdptek_public_smartad_setting_tablet_target);
            }
            _interstitialView.a(siteId, pageId, formatId, true, target, getAdResponseHandler());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Be sure to call destroy when hosting activity is destroyed.
        _interstitialView.b();
    }
    
    /**
     * Subclasses supply the handler that receives the outcome of each ad request, plus the three
     * hooks called on state changes.
     */
    protected abstract SASAdView.a getAdResponseHandler();
    
    protected abstract void onSmartAdViewExapanded();
    
    protected abstract void onSmartAdViewDefault();
    
    protected abstract void onSmartAdViewHidden();
    
}
