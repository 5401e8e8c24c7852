package com.ralvavan.utils.web.server;

import android.util.Log;

import java.io.IOException;

/**
 * A small HTTP server of the app: the served NanoHTTPD (org.nanohttpd), started and stopped by
 * ServerRunner.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD
{
    public NanoHTTPD(String hostname, int port)
    {
        super(hostname, port);
    }

    /**
     * Runs servers in daemon threads.
     */
    public static class ServerRunner
    {
        /**
         * Starts server; a server that cannot listen is logged.
         */
        public static void run(NanoHTTPD server)
        {
            try
            {
                server.start(SOCKET_READ_TIMEOUT, true);
            }
            catch (IOException e)
            {
                Log.e("ServerRunner", "Cannot start the server", e);
            }
        }

        public static void stopInstance(NanoHTTPD server)
        {
            server.stop();
        }
    }
}
