/*
 * Holds the packet list the report shows, empty at first; setPackets keeps the given list itself,
 * so the caller shares it.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * The packets the report shows.
 */
public class PacketReportViewModel
{
    private List<Packet> _packets = new ArrayList<Packet>();
    
    public List<Packet> getPackets()
    {
        return _packets;
    }
    
    public void setPackets(List<Packet> packets)
    {
        _packets = packets;
    }
}
