package com.ralvavan.dp.cache;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;

import java.net.URI;

/**
 * The setting that points the AWS SDK at the stand-ins on this machine in tests and runs (named in
 * the request.handler2s class-path files): DynamoDB calls go to the system property
 * dynamodb.endpoint, Cognito and STS calls to signin.endpoint; unset, to the README's stand-in ports
 * on 127.0.0.1 (8000 and 8001), so that no call leaves this machine.
 */
public class LocalEndpointHandler extends RequestHandler2
{
    @Override
    public void beforeRequest(Request<?> request)
    {
        boolean dynamoDb = "AmazonDynamoDB".equals(request.getServiceName());
        request.setEndpoint(URI.create(dynamoDb ? System.getProperty("dynamodb.endpoint", "http://127.0.0.1:8000/")
                : System.getProperty("signin.endpoint", "http://127.0.0.1:8001/")));
    }

    @Override
    public void afterResponse(Request<?> request, Response<?> response)
    {
    }

    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e)
    {
    }
}
