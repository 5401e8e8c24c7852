/*
 * Classifies the device as a tablet or a phone from the configuration's smallest screen width.
 */
package com.ralvavan.utils;

import android.content.Context;

public class DeviceUtils
{
    public enum DeviceType
    {
        PHONE,
        TABLET
    }

    /**
     * A tablet has a smallest screen width of 600dp or more.
     */
    public static DeviceType getDeviceType(Context context)
    {
        // smallestScreenWidthDp does not change with rotation, so both orientations give the same
        // type.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DeviceType.TABLET : DeviceType.PHONE;
    }
}
