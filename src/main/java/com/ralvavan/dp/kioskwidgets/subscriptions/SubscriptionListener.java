/*
 * Callbacks of the subscription flow. SubscriptionController calls only onSubscriptionsUpdated,
 * with the offer, and onUserSubscriptionsUpdated, with the bought subset; the other methods carry
 * purchase, cancel and registration outcomes by product id. Implementers must still provide the
 * deprecated forms.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Told by SubscriptionController of the subscriptions offered and bought.
 */
public interface SubscriptionListener
{
    @Deprecated
    void setOnSubscriptionActionEventListener(SubscriptionActionEventListener listener);
    
    @Deprecated
    void onSubscriptionFailed(ConnectionError connectionError);
    
    @Deprecated
    void onSubscriptionSuccess();
    
    @Deprecated
    void onSubscriptionsUpdated();
    
    /**
     * Replaces the deprecated form that took only the error.
     */
    void onSubscriptionFailed(String productId, ConnectionError error);
    
    void onSubscriptionSuccess(String uuid, String productId);
    
    /** The subscriptions offered. */
    void onSubscriptionsUpdated(List<Product> products);
    
    /** The subscriptions the user has bought. */
    void onUserSubscriptionsUpdated(List<Product> subscriptions);
    
    void onSubscriptionsCanceled(String productId);
    
    void onSubscriptionFailedRegister(String productId, ConnectionError error);
    
    void onSubscriptionAlreadyBought(String productId);
}
