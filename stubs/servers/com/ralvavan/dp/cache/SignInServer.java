// Stand-in for the Amazon Cognito Identity and STS sign-in service (not rebuilt): answers the three
// calls of the unchanged CognitoCachingCredentialsProvider's basic flow. GetId gives a new identity,
// GetOpenIdToken a token for a known identity, AssumeRoleWithWebIdentity fresh session credentials
// for a token it gave; anything else is refused. JDK only.
// Run: java -cp target/test-classes com.ralvavan.dp.cache.SignInServer [port]   (no port: a free one)
package com.ralvavan.dp.cache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInServer
{
    private final Set<String> identities = ConcurrentHashMap.newKeySet();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException
    {
        final SignInServer service = new SignInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> service.answer(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Sign-in stand-in listening at: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        String identity = find("\"IdentityId\"\\s*:\\s*\"([^\"]+)\"", body);
        if (target.endsWith(".GetId"))
        {
            // Ignores the identity pool id and any logins in the body and always mints a new
            // identity under the us-east-1 prefix. Cognito's GetId instead takes the region from
            // the pool and returns the identity already linked to the given logins.
            identity = "us-east-1:" + UUID.randomUUID();
            identities.add(identity);
            send(exchange, 200, "application/x-amz-json-1.1", "{\"IdentityId\":\"" + identity + "\"}");
        }
        else if (target.endsWith(".GetOpenIdToken") && identities.contains(identity))
        {
            String token = UUID.randomUUID().toString();
            tokens.put(token, identity);
            send(exchange, 200, "application/x-amz-json-1.1", "{\"IdentityId\":\"" + identity + "\",\"Token\":\"" + token + "\"}");
        }
        else if (target.endsWith(".GetOpenIdToken"))
        {
            send(exchange, 400, "application/x-amz-json-1.1", "{\"__type\":\"ResourceNotFoundException\",\"message\":\"Unknown identity\"}");
        }
        else if (body.contains("Action=AssumeRoleWithWebIdentity") && tokens.containsKey(formValue(body, "WebIdentityToken")))
        {
            String seconds = formValue(body, "DurationSeconds");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String expiration = format.format(new Date(System.currentTimeMillis() + 1000L * Long.parseLong(seconds == null ? "3600" : seconds)));
            send(exchange, 200, "text/xml", "<AssumeRoleWithWebIdentityResponse><AssumeRoleWithWebIdentityResult><Credentials>"
                    + "<AccessKeyId>ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase() + "</AccessKeyId>"
                    + "<SecretAccessKey>" + UUID.randomUUID() + "</SecretAccessKey><SessionToken>" + UUID.randomUUID() + "</SessionToken>"
                    + "<Expiration>" + expiration + "</Expiration></Credentials></AssumeRoleWithWebIdentityResult>"
                    + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></AssumeRoleWithWebIdentityResponse>");
        }
        else
        {
            send(exchange, 400, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>AccessDenied</Code>"
                    + "<Message>Not signed in</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
        }
    }

    private static String formValue(String body, String name)
    {
        String value = find("(?:^|&)" + name + "=([^&]*)", body);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String find(String regex, String text)
    {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
