package com.ralvavan.dp.reader.layoutelements.webview.server;

import android.content.Context;
import android.util.Base64;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.web.server.NanoHTTPD;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The quiz element's local web server, on 127.0.0.1 at the port of the quizz_web_server_port
 * setting. It relays each request of the quiz page (method, path, query, content type and body) to
 * the quiz end point with the user name and password (HTTP basic authentication), answers with the
 * end point's status, content type and body (502 when the end point can't be reached), and tells
 * the web server controller listener.
 */
public class QuizzWebServer extends NanoHTTPD
{
    private ReaderSettings.WebServerControllerListener _listener;
    private String _endPoint;
    private String _userName;
    private String _password;

    public QuizzWebServer(Context context)
    {
        // The port comes from an integer resource, so it is fixed for the app.
        super("127.0.0.1", context.getResources().getInteger(R.integer.quizz_web_server_port));
    }

    public void setWebServerControllerListener(ReaderSettings.WebServerControllerListener listener)
    {
        _listener = listener;
    }

    public void setEndPoint(String endPoint)
    {
        _endPoint = endPoint;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        String query = session.getQueryParameterString();
        Response response;
        int status;
        try
        {
            // One trailing slash is removed so the request path's own slash is not doubled: an end
            // point ending in ".../api/" with path "/score" and query "a=1" gives
            // ".../api/score?a=1".
            URL url = new URL(_endPoint.replaceFirst("/$", "") + session.getUri() + (query == null ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(session.getMethod().name());
            // The credentials are the Base64 of "user:password" in UTF-8; NO_WRAP keeps line
            // breaks out of the header.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((_userName + ":" + _password).getBytes("UTF-8"), Base64.NO_WRAP));
            String length = session.getHeaders().get("content-length");
            // A body is forwarded only when content-length is positive; a length that is not a
            // number throws NumberFormatException and ends in the 502 answer.
            if (length != null && Integer.parseInt(length) > 0)
            {
                byte[] body = new byte[Integer.parseInt(length)];
                // readFully waits for exactly that many bytes and throws EOFException if the
                // stream ends first.
                new DataInputStream(session.getInputStream()).readFully(body);
                connection.setRequestProperty("Content-Type", session.getHeaders().get("content-type"));
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
            }
            // Asking for the code sends the request and waits for the reply.
            status = connection.getResponseCode();
            // HttpURLConnection throws on getInputStream for codes of 400 and up, so those bodies
            // are read from the error stream.
            InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Chunked, because the reply's length is not known while it streams.
            response = newChunkedResponse(status(status, connection.getResponseMessage()), connection.getContentType(), answer);
        }
        catch (IOException | RuntimeException e)
        {
            status = 502;
            // The exception's text becomes the plain-text body of the 502.
            response = newFixedLengthResponse(status(status, "Bad Gateway"), MIME_PLAINTEXT, String.valueOf(e));
        }
        _listener.onRequestRelayed(session.getUri(), status);
        return response;
    }

    /**
     * Makes a status for any code and message, so the end point's own code and reason, such as
     * "404 Not Found", are passed on unchanged.
     */
    private static Response.IStatus status(final int code, final String message)
    {
        return new Response.IStatus()
        {
            @Override
            public String getDescription()
            {
                return code + " " + message;
            }

            @Override
            public int getRequestStatus()
            {
                return code;
            }
        };
    }
}
