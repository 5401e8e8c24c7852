/*
 * Shows a packet monitoring report. onCreate builds a view model and a view and hands both to a
 * PacketReportController, which is asked to retrieve the packets once the view is the content. The
 * menu's send-report item has the same controller send the whole report, and any other item goes
 * to the default handling.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportController;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportView;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel;
import com.basthome.android.R;

public class KioskMonitoringReportActivity extends Activity {

    /**
     * Created in onCreate, and used there and in onOptionsItemSelected, so the menu relies on
     * onCreate having run.
     */
    PacketReportController _controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The controller receives the model, the view, the application context and this activity.
        PacketReportViewModel model = new PacketReportViewModel();
        PacketReportView view = new PacketReportView(getApplicationContext());
        _controller = new PacketReportController(model, view, getApplicationContext(), this);
        setContentView(view);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.afdptek_actionbar_logo);
        actionBar.setTitle(R.string.af_monitoring_report_activity_title);

        // Packet retrieval starts after the view has been set as content and the action bar has
        // been configured.
        _controller.retrievePackets();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.monitoring_report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isHandled = false;

        switch (item.getItemId()) {
            case R.id.monitoring_report_menu_send_report:
                _controller.sendWholeReport();
                isHandled = true;
                break;
        }

        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }
}
