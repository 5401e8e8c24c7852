/*
 * Builds its screen in code: one full-width button whose tap starts the monitoring report
 * activity.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.basthome.android.R;

/**
 * The kiosk's debug screen: it opens the monitoring report.
 */
public class KioskDebugActivity extends KioskBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Button report = new Button(this);
        report.setText(R.string.af_monitoring_report_activity_title);
        report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses KioskDebugActivity.this because inside the anonymous listener a bare this
                // is the click listener, not a Context.
                startActivity(new Intent(KioskDebugActivity.this, KioskMonitoringReportActivity.class));
            }
        });
        // The button is the whole content view, matching the parent's width and wrapping its
        // height.
        setContentView(report, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
