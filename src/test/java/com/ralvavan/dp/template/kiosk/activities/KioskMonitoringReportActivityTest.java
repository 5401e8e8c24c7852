package com.ralvavan.dp.template.kiosk.activities;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.kioskwidgets.reporting.packet.Packet;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportView;
import com.ralvavan.stubs.ReportingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivityTest.find;
import static com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivityTest.setup;
import static com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivityTest.start;
import static com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskMonitoringReportActivityTest
{
    @After
    public void destroyStartedActivities()
    {
        KioskMainTabActivityTest.destroyStarted();
    }
    
    /** The kiosk seen, its redeem popup opened, then the report reached through the debug menu item. */
    private static KioskMonitoringReportActivity reportAfterTwoScreens()
    {
        KioskMainTabActivity kiosk = start(70).get();
        kiosk.showRedeemPopup();
        shadowOf(kiosk).clickMenuItem(R.id.actionbar_item_debug_activity);
        KioskDebugActivity debug = setup(KioskDebugActivity.class, shadowOf(kiosk).getNextStartedActivity()).get();
        find(debug.getWindow().getDecorView(), Button.class).performClick();
        return setup(KioskMonitoringReportActivity.class, shadowOf(debug).getNextStartedActivity()).get();
    }
    
    private static String summary(KioskMonitoringReportActivity report)
    {
        return ((TextView) find(report.getWindow().getDecorView(), PacketReportView.class).getChildAt(0)).getText().toString();
    }
    
    private static List<Packet> packets(KioskMonitoringReportActivity report)
    {
        ListView list = find(report.getWindow().getDecorView(), ListView.class);
        List<Packet> packets = new ArrayList<Packet>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            packets.add((Packet) list.getAdapter().getItem(i));
        return packets;
    }
    
    @Test
    public void reportListsTheTrackedScreensAndSendsThemAll() throws Exception
    {
        final KioskMonitoringReportActivity report = reportAfterTwoScreens();
        waitFor(() -> "2 packets, 0 sent".equals(summary(report)));
        assertTrue(packets(report).get(1).toString().contains("KioskMainTabActivity / redeem"));
        ReportingServer server = ReportingServer.start(18472);
        try {
            shadowOf(report).clickMenuItem(R.id.monitoring_report_menu_send_report);
            waitFor(() -> "2 packets, 2 sent".equals(summary(report)));
            assertTrue(packets(report).get(0).isSent() && packets(report).get(1).isSent());
            assertEquals(2, server.getPackets().size());
            assertTrue(server.getPackets().get(1).contains("\"screen\":\"redeem\""));
        }
        finally {
            server.stop();
        }
    }
    
    @Test
    public void emptyStoreShowsAnEmptyReportAndAFailedSendKeepsPacketsUnsent() throws Exception
    {
        final KioskMonitoringReportActivity empty = setup(KioskMonitoringReportActivity.class,
                new Intent().setClassName("com.basthome.android", KioskMonitoringReportActivity.class.getName())).get();
        waitFor(() -> "0 packets, 0 sent".equals(summary(empty)));
        assertEquals(0, packets(empty).size());
        
        final KioskMonitoringReportActivity report = reportAfterTwoScreens();
        waitFor(() -> "2 packets, 0 sent".equals(summary(report)));
        shadowOf(report).clickMenuItem(R.id.monitoring_report_menu_send_report);
        waitFor(() -> report.getString(R.string.kiosk_report_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2 packets, 0 sent", summary(report));
    }
}
