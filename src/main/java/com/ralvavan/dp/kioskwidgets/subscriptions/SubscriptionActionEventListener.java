package com.ralvavan.dp.kioskwidgets.subscriptions;

/**
 * Former listener of subscription actions, still named by the deprecated
 * SubscriptionListener.setOnSubscriptionActionEventListener.
 */
public interface SubscriptionActionEventListener
{
}
