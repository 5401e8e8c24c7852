/*
 * Static readers of app resources (booleans, strings and string arrays) with no caching, so every
 * call reads the current resources. The drawer items pair two parallel string arrays. The user id
 * is the only value kept in shared preferences instead of resources.
 */
package com.ralvavan.dp.template.kiosk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.basthome.android.R;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationDrawerItem;

import java.util.UUID;

/**
 * The kiosk's settings, shipped as resources (res/values/kiosk.xml).
 */
public class KioskConfig
{
    public static boolean isStoreEnabled(Context context)
    {
        return context.getResources().getBoolean(R.bool.kiosk_store_enabled);
    }
    
    public static boolean isLibraryEnabled(Context context)
    {
        return context.getResources().getBoolean(R.bool.kiosk_library_enabled);
    }
    
    public static boolean isPushEnabled(Context context)
    {
        return context.getResources().getBoolean(R.bool.kiosk_push_enabled);
    }
    
    public static String getPushSenderId(Context context)
    {
        return context.getString(R.string.kiosk_push_sender_id);
    }
    
    /** The drawer's items, in the order of the kiosk_navigation_drawer_item_ids setting. */
    public static NavigationDrawerItem[] getNavigationDrawerItems(Context context)
    {
        Resources resources = context.getResources();
        // Parallel to the titles array: titles needs at least as many entries as ids or the loop
        // throws ArrayIndexOutOfBoundsException, and extra titles are ignored.
        String[] ids = resources.getStringArray(R.array.kiosk_navigation_drawer_item_ids);
        String[] titles = resources.getStringArray(R.array.kiosk_navigation_drawer_item_titles);
        NavigationDrawerItem[] items = new NavigationDrawerItem[ids.length];
        for (int i = 0; i < ids.length; i++)
            items[i] = new NavigationDrawerItem(ids[i], titles[i]);
        return items;
    }
    
    public static String getLibraryItemId(Context context)
    {
        return context.getString(R.string.kiosk_library_item_id);
    }
    
    public static String getWebViewItemId(Context context)
    {
        return context.getString(R.string.kiosk_webview_item_id);
    }
    
    public static String getClippingItemId(Context context)
    {
        return context.getString(R.string.kiosk_clipping_item_id);
    }
    
    public static String getWebViewUrl(Context context)
    {
        return context.getString(R.string.kiosk_webview_url);
    }
    
    public static String getClippingUrl(Context context)
    {
        return context.getString(R.string.kiosk_clipping_url);
    }
    
    /** The catalogue server's address; catalogue.json and the documents lie under it. */
    public static String getCatalogueUrl(Context context)
    {
        // Returned as written; KioskIssueManager appends file names straight after it.
        return context.getString(R.string.kiosk_catalogue_url);
    }
    
    /** The reader's user id: made once at random for this installation. */
    public static String getUserId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("kiosk", Context.MODE_PRIVATE);
        if (!preferences.contains("user_id"))
            preferences.edit().putString("user_id", UUID.randomUUID().toString()).apply();
        return preferences.getString("user_id", null);
    }
}
