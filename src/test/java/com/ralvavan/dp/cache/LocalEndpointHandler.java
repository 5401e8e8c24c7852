package com.ralvavan.dp.cache;

import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.handlers.RequestHandler2;

import java.net.URI;

/**
 * The setting that points the AWS SDK at the stand-ins on this machine in tests and runs (named in
 * the request.handler2s class-path files): DynamoDB calls go to the system property
 * dynamodb.endpoint, Cognito and STS calls to signin.endpoint; unset, a call goes where the SDK sends it.
 */
public class LocalEndpointHandler extends RequestHandler2
{
    @Override
    public void beforeRequest(Request<?> request)
    {
        String endpoint = System.getProperty("AmazonDynamoDB".equals(request.getServiceName()) ? "dynamodb.endpoint" : "signin.endpoint");
        if (endpoint != null)
        {
            request.setEndpoint(URI.create(endpoint));
        }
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
