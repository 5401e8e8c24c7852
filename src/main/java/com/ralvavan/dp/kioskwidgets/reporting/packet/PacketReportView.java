/*
 * Vertical layout with a padded summary line above a ListView. showPackets counts the sent
 * packets, writes the total and the sent count into the summary and refills the adapter, whose
 * rows are each Packet's toString.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * The packet report: a count of the packets and of those sent, above the list of the packets
 * with their state.
 */
public class PacketReportView extends LinearLayout
{
    private final TextView _summary;
    private final ArrayAdapter<Packet> _adapter;
    
    public PacketReportView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // 12 dp turned into pixels for the screen's density.
        int padding = Pixels.convertDipsToPixels(context, 12);
        _summary = new TextView(context);
        _summary.setPadding(padding, padding, padding, padding);
        addView(_summary);
        ListView list = new ListView(context);
        _adapter = new ArrayAdapter<Packet>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(_adapter);
        // Height 0 with weight 1 gives the list all the height left below the summary.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
    
    public void showPackets(List<Packet> packets)
    {
        int sent = 0;
        for (Packet packet : packets)
            if (packet.isSent())
                sent++;
        // Total first, then sent: five packets with two sent pass 5 and 2.
        _summary.setText(getResources().getString(R.string.kiosk_report_summary, packets.size(), sent));
        _adapter.clear();
        _adapter.addAll(packets);
    }
}
