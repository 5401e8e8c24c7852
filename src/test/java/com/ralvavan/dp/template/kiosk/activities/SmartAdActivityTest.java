/*
 * Robolectric tests that start SmartAdExampleActivity, pick out the interstitial it lays over its
 * content, and check which ids its request used and which state hooks the taps reach. The expected
 * request text is rebuilt from the same string resources, so the tests follow the resource values
 * rather than fixed numbers. The sw600dp qualifier makes the second test resolve the tablet
 * resource set instead of the phone one.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.view.ViewGroup;

import com.basthome.android.R;
import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmartAdActivityTest
{
    @Test
    public void phoneAsksForThePhoneSettingsAndEachStateReachesItsHook()
    {
        SmartAdExampleActivity activity = Robolectric.buildActivity(SmartAdExampleActivity.class).setup().get();
        SASInterstitialView ad = ad(activity);
        assertEquals(request(activity, R.string.afdptek_public_smartad_setting_phone_site_id, R.string.afdptek_public_smartad_setting_phone_page_id,
                R.string.afdptek_public_smartad_setting_phone_format_id, R.string.afdptek_public_smartad_setting_phone_target), ad.getRequest());
        assertEquals("default", activity.state);
        // The first tap moves a view in the default state to expanded, and the second hides it.
        // The example activity's hidden hook calls finish, which is why isFinishing must be true
        // afterwards.
        ad.performClick();
        assertEquals("expanded", activity.state);
        ad.performClick();
        assertEquals("hidden", activity.state);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletAsksForTheTabletSettings()
    {
        SmartAdExampleActivity activity = Robolectric.buildActivity(SmartAdExampleActivity.class).setup().get();
        assertEquals(request(activity, R.string.afdptek_public_smartad_setting_tablet_site_id, R.string.afdptek_public_smartad_setting_tablet_page_id,
                R.string.afdptek_public_smartad_setting_tablet_format_id, R.string.afdptek_public_smartad_setting_tablet_target), ad(activity).getRequest());
    }

    /**
     * The interstitial is taken as the last child of the content frame because addContentView in
     * SASInterstitialView appends it after the activity's own layout. If anything were added after
     * it, the cast here would throw a ClassCastException.
     */
    private static SASInterstitialView ad(SmartAdExampleActivity activity)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (SASInterstitialView) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Mirrors the "site S, page P, format F, target T" text that SASAdView builds, so a change to
     * either that format or the chosen resources makes the comparison fail.
     */
    private static String request(SmartAdExampleActivity activity, int site, int page, int format, int target)
    {
        return "site " + activity.getString(site) + ", page " + activity.getString(page) + ", format " + activity.getString(format)
                + ", target " + activity.getString(target);
    }
}
