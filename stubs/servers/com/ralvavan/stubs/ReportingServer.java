package com.ralvavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * REPLACEMENT for the monitoring reporting server, which can't be had here. On 127.0.0.1, POST
 * /packets takes packets one JSON object a line and keeps them (each is also printed); GET
 * /packets returns all kept packets the same way.
 * Run: java -cp target/test-classes com.ralvavan.stubs.ReportingServer 18472
 */
public class ReportingServer
{
    private final HttpServer _server;
    private final List<String> _packets = new ArrayList<String>();
    
    private ReportingServer(int port) throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/packets", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                StringBuilder answer = new StringBuilder();
                synchronized (_packets) {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                        for (String line : body.split("\n"))
                            if (!line.trim().isEmpty()) {
                                _packets.add(line.trim());
                                System.out.println("ReportingServer received " + line.trim());
                            }
                    }
                    else
                        for (String packet : _packets)
                            answer.append(packet).append('\n');
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        _server.start();
    }
    
    public static ReportingServer start(int port) throws IOException
    {
        return new ReportingServer(port);
    }
    
    /** The packets received so far, one JSON object each. */
    public List<String> getPackets()
    {
        synchronized (_packets) {
            return new ArrayList<String>(_packets);
        }
    }
    
    public void stop()
    {
        _server.stop(0);
    }
    
    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]));
        System.out.println("ReportingServer listening on http://127.0.0.1:" + args[0] + "/packets");
    }
}
