/*
 * Builds an alert dialog with one text field. The redeem button trims the entered code and hands
 * it to a new VoucherService, whose callback shows the returned message in a long toast and then
 * forwards the same result to the listener, if one was set. Cancel only closes the dialog.
 */
package com.ralvavan.dp.kioskwidgets.redeem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.basthome.android.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.stubs.VoucherService;

/**
 * Asks for a voucher code and hands it to the voucher service; the listener hears the answer,
 * which is also shown in a toast.
 */
public class RedeemDialogFragment extends DialogFragment
{
    /**
     * Optional and held only in this field, so a fragment the system recreates starts without a
     * listener until one is set again.
     */
    private KioskKitVoucherListener _listener;
    
    public void setKioskKitVoucherListener(KioskKitVoucherListener listener)
    {
        _listener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final EditText codeText = new EditText(getActivity());
        codeText.setHint(R.string.kiosk_redeem_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kiosk_redeem)
                .setView(codeText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.kiosk_redeem, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // An empty code after trimming is still sent.
                        useVoucher(codeText.getText().toString().trim());
                    }
                })
                .create();
    }
    
    private void useVoucher(String code)
    {
        // Made now, while the click still finds the fragment attached to its activity, and only
        // filled in and shown once the service answers.
        final Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        new VoucherService().useVoucher(code, new KioskKitVoucherListener()
        {
            @Override
            public void onUseVoucherCompleted(String message)
            {
                toast.setText(message);
                toast.show();
                if (_listener != null)
                    _listener.onUseVoucherCompleted(message);
            }
            
            @Override
            public void onUseVoucherFailed(String message, ConnectionError error)
            {
                toast.setText(message);
                toast.show();
                if (_listener != null)
                    _listener.onUseVoucherFailed(message, error);
            }
        });
    }
}
