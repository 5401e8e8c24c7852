/*
 * Immutable pair of a billing product id and its display title; SubscriptionController builds them
 * from two parallel resource arrays, matched by index.
 */
package com.ralvavan.dp.kioskkit.model;

/**
 * A product sold through the store's billing service, such as a subscription.
 */
public class Product
{
    private final String _id;
    private final String _title;
    
    public Product(String id, String title)
    {
        _id = id;
        _title = title;
    }
    
    public String getId()
    {
        return _id;
    }
    
    public String getTitle()
    {
        return _title;
    }
}
