/*
 * Callback pair for a voucher redemption: success carries the service's message, failure carries
 * the message with its error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told how the voucher service answered a redeem code.
 */
public interface KioskKitVoucherListener
{
    void onUseVoucherCompleted(String message);
    
    void onUseVoucherFailed(String message, ConnectionError error);
}
