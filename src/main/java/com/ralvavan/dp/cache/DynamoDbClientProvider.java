package com.ralvavan.dp.cache;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

/**
 * Holds one lazily built client; the first getClient() creates it, and later calls return the same
 * instance. There is no synchronization around creation.
 */
public class DynamoDbClientProvider {
    private AmazonDynamoDBClient client = null;
    private Context context;

    public DynamoDbClientProvider(Context context) {
        this.context = context;
    }

    public AmazonDynamoDBClient getClient()
    {
        ensureClient();
        return client;
    }

    /**
     * Ensures that there is a client to talk to the Amazon service.
     */
    public void ensureClient() {
        if (client == null) {
            createClient();
        }
    }

    /**
     * Creates a new client to communicate with Amazon.
     */
    private void createClient() {
        CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_AWS_ACCOUNT_ID",
                "YOUR_IDENTITY_POOL_ID",
                // Unauthenticated Role - exists in case your app might provide visitors with read-only access.
                "YOUR_ROLE_ARN",
                "YOUR_ROLE_ARN",
                Regions.US_EAST_1
        );
        // The caching credentials provider keeps Cognito identity and credentials in the given
        // Context's storage, so they survive between runs.
        client = new AmazonDynamoDBClient(provider);
        client.setRegion(Region.getRegion(Regions.US_EAST_1)); // Set region to US east 1
    }
}
