package com.ralvavan.dp.reader.layoutelements.webview.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the quiz end point (a server that can't be had here), JDK only: a store of the quiz
 * pages' data behind HTTP basic authentication with the user name and password it is started with.
 * POST or PUT keeps the request's body and content type under its path and query and answers them
 * back; GET answers what is kept there (404 when nothing is); other methods get 405, and a request
 * without the credentials 401.
 * Run: java -cp target/test-classes com.ralvavan.dp.reader.layoutelements.webview.server.QuizzEndPointServer &lt;port&gt; &lt;user&gt; &lt;password&gt;
 */
public class QuizzEndPointServer implements HttpHandler
{
    private final HttpServer _server;
    private final String _authorization;
    private final Map<String, byte[]> _bodies = new ConcurrentHashMap<>();
    private final Map<String, String> _contentTypes = new ConcurrentHashMap<>();

    public QuizzEndPointServer(int port, String userName, String password) throws IOException
    {
        _authorization = "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", this);
        _server.start();
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String key = exchange.getRequestURI().toString();
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] body = new byte[0];
        if (!_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            status = 401;
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"quizz\"");
        }
        else if (method.equals("POST") || method.equals("PUT"))
        {
            _bodies.put(key, body = exchange.getRequestBody().readAllBytes());
            _contentTypes.put(key, Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), "application/octet-stream"));
        }
        else if (!method.equals("GET"))
        {
            status = 405;
        }
        else if (_bodies.containsKey(key))
        {
            body = _bodies.get(key);
        }
        else
        {
            status = 404;
        }
        if (status == 200)
        {
            exchange.getResponseHeaders().set("Content-Type", _contentTypes.get(key));
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException
    {
        QuizzEndPointServer server = new QuizzEndPointServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Quiz end point listening at http://127.0.0.1:" + server.getPort() + "/");
    }
}
