package com.ralvavan.dp.template.kiosk.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the kiosk's activities: an AppCompatActivity with the support action bar.
 */
public class KioskBaseActivity extends AppCompatActivity
{
}
