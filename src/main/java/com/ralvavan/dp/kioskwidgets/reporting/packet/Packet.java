/*
 * Immutable record of one stored event, built by PacketStore from a database row; toJson gives the
 * form sent to the server and toString the line the report list shows.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One tracked event kept on the device: when it happened, the activity seen, the screen within
 * it (null for the activity itself) and whether the reporting server has received it.
 */
public class Packet
{
    private final long _id;
    private final long _time;
    private final String _activity;
    private final String _screen;
    private final boolean _sent;
    
    public Packet(long id, long time, String activity, String screen, boolean sent)
    {
        _id = id;
        _time = time;
        _activity = activity;
        _screen = screen;
        _sent = sent;
    }
    
    public long getId()
    {
        return _id;
    }
    
    public boolean isSent()
    {
        return _sent;
    }
    
    /** The packet as the reporting server receives it. */
    public String toJson()
    {
        try {
            // JSONObject.put removes a key whose value is null, so a missing screen becomes
            // JSONObject.NULL to keep the key in the output.
            return new JSONObject().put("id", _id).put("time", _time).put("activity", _activity)
                    .put("screen", _screen == null ? JSONObject.NULL : _screen).toString();
        }
        catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /** The packet as the report lists it. */
    @Override
    public String toString()
    {
        // %<tT reuses the same millisecond time as %tF, giving the date then the time in the
        // default time zone; Locale.US fixes the digits.
        return String.format(Locale.US, "%tF %<tT  %s%s  %s", _time, _activity,
                _screen == null ? "" : " / " + _screen, _sent ? "sent" : "not sent");
    }
}
