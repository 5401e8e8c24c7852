package com.ralvavan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * REPLACEMENT for the kiosk's catalogue server, which can't be had here: serves the files of a
 * folder on 127.0.0.1 (catalogue.json, the documents it names, the web and clipping pages).
 * Run: java -cp target/test-classes com.ralvavan.stubs.CatalogueServer 18471 target/test-classes/catalogue
 */
public class CatalogueServer
{
    private final HttpServer _server;
    
    private CatalogueServer(int port, final File folder) throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                File file = new File(folder, exchange.getRequestURI().getPath());
                boolean found = file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                System.out.println("CatalogueServer: " + exchange.getRequestURI() + (found ? "" : " not found"));
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        _server.start();
    }
    
    public static CatalogueServer start(int port, File folder) throws IOException
    {
        return new CatalogueServer(port, folder);
    }
    
    public void stop()
    {
        _server.stop(0);
    }
    
    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("CatalogueServer serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
    }
}
