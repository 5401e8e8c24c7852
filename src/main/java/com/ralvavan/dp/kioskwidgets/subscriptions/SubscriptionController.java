/*
 * Builds the offered products from two resource arrays matched by index. initialize must run
 * before onResume or getUserSubscriptions, which ask the billing service product by product
 * whether it was bought. onStart tells every listener the full offer and onResume the bought
 * subset, in the order the listeners were added.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.basthome.android.R;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.stubs.BillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions offered (the kiosk_subscription_ids and _titles settings) and those the
 * store's billing service reports as bought. Listeners hear of the offer on start and of the
 * user's subscriptions on resume.
 */
public class SubscriptionController
{
    private final List<Product> _subscriptions = new ArrayList<Product>();
    private final List<SubscriptionListener> _listeners = new ArrayList<SubscriptionListener>();
    private BillingService _billingService;
    
    public SubscriptionController(Context context)
    {
        Resources resources = context.getResources();
        String[] ids = resources.getStringArray(R.array.kiosk_subscription_ids);
        String[] titles = resources.getStringArray(R.array.kiosk_subscription_titles);
        // Loops over ids: three ids and two titles throw ArrayIndexOutOfBoundsException at i = 2,
        // while extra titles are ignored.
        for (int i = 0; i < ids.length; i++)
            _subscriptions.add(new Product(ids[i], titles[i]));
    }
    
    /** Connects the billing service for this activity. */
    public void initialize(Activity activity)
    {
        // Replaces any earlier service; before this runs, getUserSubscriptions meets a null
        // service.
        _billingService = new BillingService();
    }
    
    public void addSubscriptionsListeners(SubscriptionListener listener)
    {
        // Duplicates are kept, so a listener added twice is told twice.
        _listeners.add(listener);
    }
    
    public List<Product> getAllSubscriptions()
    {
        // The internal list itself, shared with the listeners and with any caller that changes it.
        return _subscriptions;
    }
    
    /** The subscriptions the billing service reports as bought. */
    public List<Product> getUserSubscriptions()
    {
        List<Product> bought = new ArrayList<Product>();
        // Keeps the offer's order, with one isPurchased call per product.
        for (Product product : _subscriptions)
            if (_billingService.isPurchased(product.getId()))
                bought.add(product);
        return bought;
    }
    
    public void onStart()
    {
        for (SubscriptionListener listener : _listeners)
            listener.onSubscriptionsUpdated(_subscriptions);
    }
    
    public void onResume()
    {
        List<Product> bought = getUserSubscriptions();
        for (SubscriptionListener listener : _listeners)
            listener.onUserSubscriptionsUpdated(bought);
    }
    
    /** Nothing to release: the billing service holds no connection between calls. */
    public void onPause()
    {
    }
    
    public void onStop()
    {
    }
}
