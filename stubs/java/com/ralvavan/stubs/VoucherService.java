package com.ralvavan.stubs;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

/**
 * STAND-IN for the kiosk kit's voucher service, which can't be had here. It refuses every
 * voucher code.
 */
public class VoucherService
{
    public void useVoucher(String code, KioskKitVoucherListener listener)
    {
        String message = "Voucher \"" + code + "\" refused";
        listener.onUseVoucherFailed(message, new ConnectionError());
    }
}
