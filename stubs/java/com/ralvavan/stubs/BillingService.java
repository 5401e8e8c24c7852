package com.ralvavan.stubs;

/**
 * STAND-IN for the app store's billing service, which can't be had here. Every product answers
 * unpaid: nothing is ever bought.
 */
public class BillingService
{
    public boolean isPurchased(String productId)
    {
        return false;
    }
}
