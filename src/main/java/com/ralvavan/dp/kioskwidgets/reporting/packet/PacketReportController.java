/*
 * retrievePackets and sendWholeReport each run on a new thread, read PacketStore and post the list
 * through show to the UI thread, where the model and view are updated. sendWholeReport first posts
 * every packet as newline-delimited JSON. On a 2xx answer it marks exactly the packets it read as
 * sent, then reads the store again.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.basthome.android.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Loads the stored packets into the model and the view, and sends them to the reporting server
 * (the kiosk_reporting_server_url setting), one JSON object a line. The store is read and the
 * server called off the main thread.
 */
public class PacketReportController
{
    private final PacketReportViewModel _model;
    private final PacketReportView _view;
    private final Context _context;
    private final Activity _activity;
    
    public PacketReportController(PacketReportViewModel model, PacketReportView view, Context context,
            Activity activity)
    {
        _model = model;
        _view = view;
        _context = context;
        _activity = activity;
    }
    
    public void retrievePackets()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Passing true keeps a plain reload from showing the not-sent toast.
                show(PacketStore.getInstance(_context).getAll(), true);
            }
        }).start();
    }
    
    /** Sends every packet; once the server has them they are marked sent. */
    public void sendWholeReport()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PacketStore store = PacketStore.getInstance(_context);
                // Only this list is marked, so packets added while the request runs stay unsent.
                List<Packet> packets = store.getAll();
                boolean sent = send(packets);
                if (sent)
                    store.markSent(packets);
                show(store.getAll(), sent);
            }
        }).start();
    }
    
    private boolean send(List<Packet> packets)
    {
        // Already-sent packets are included again; an empty store sends an empty body.
        StringBuilder body = new StringBuilder();
        for (Packet packet : packets)
            body.append(packet.toJson()).append('\n');
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    _context.getString(R.string.kiosk_reporting_server_url)).openConnection();
            // Giving the request a body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-ndjson");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Reading the code completes the request; code / 100 == 2 accepts 200 to 299. For
            // example, 204 gives 2 and passes, while 302 gives 3 and fails.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2;
        }
        catch (IOException e) {
            // Any IOException, including a malformed URL setting, is logged and counted as not
            // sent.
            Log.w("PacketReportController", "report not sent", e);
            return false;
        }
    }
    
    private void show(final List<Packet> packets, final boolean sent)
    {
        // The view's list and adapter may only be changed on the UI thread.
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _model.setPackets(packets);
                _view.showPackets(_model.getPackets());
                if (!sent)
                    Toast.makeText(_context, R.string.kiosk_report_not_sent, Toast.LENGTH_LONG).show();
            }
        });
    }
}
