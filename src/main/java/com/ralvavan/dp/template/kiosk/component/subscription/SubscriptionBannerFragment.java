/*
 * Builds the banner in code as padded, centred text in the banner colours and passes a tap to the
 * hosting activity's navigation drawer handling. The fragment keeps no state; each view creation
 * makes a new banner with its own click listener.
 */
package com.ralvavan.dp.template.kiosk.component.subscription;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationDrawerFragment.NavigationDrawerListener;
import com.ralvavan.utils.Pixels;

/**
 * The store's subscription banner; a tap opens the accounts entry (footer 60), where the
 * subscriptions are.
 */
public class SubscriptionBannerFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView banner = new TextView(getActivity());
        // Converts 12 dp to pixels so the padding matches across screen densities.
        int padding = Pixels.convertDipsToPixels(getActivity(), 12);
        banner.setPadding(padding, padding, padding, padding);
        banner.setGravity(Gravity.CENTER);
        banner.setText(R.string.kiosk_subscription_banner);
        // Text and background colours are read from resources once, when the view is created.
        banner.setTextColor(getResources().getColor(R.color.kiosk_banner_text));
        banner.setBackgroundColor(getResources().getColor(R.color.kiosk_banner_background));
        banner.setOnClickListener(new View.OnClickListener()
        {
            // The host activity must implement NavigationDrawerListener, because the tap casts
            // getActivity() to it and passes footer id 60.
            @Override
            public void onClick(View v)
            {
                ((NavigationDrawerListener) getActivity()).onNavigationDrawerFooterSelected(60);
            }
        });
        return banner;
    }
}
