/*
 * Builds the layout in code: a row of buttons above one text view that shows the chosen panel. The
 * list of panels depends on an intent extra, and the default panel name is matched against each
 * localized title, so it must equal that string. showPanel sets the activity title and fills the
 * text view. It picks the content by comparing title text.
 */
package com.ralvavan.dp.template.kiosk.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.template.kiosk.activities.KioskBaseActivity;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * The kiosk's settings, in panels picked by buttons: the general panel and, when
 * BUNDLE_KEY_ENABLE_SUBSCRIPTIONS is true, the subscriptions panel. It opens on the panel named
 * by BUNDLE_KEY_DEFAULT_PANEL_NAME, else on the first.
 */
public class KioskSettingsActivity extends KioskBaseActivity
{
    public static final String BUNDLE_KEY_DEFAULT_PANEL_NAME = "default_panel_name";
    public static final String BUNDLE_KEY_ENABLE_SUBSCRIPTIONS = "enable_subscriptions";
    private TextView _panel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(this);
        root.addView(buttons);
        _panel = new TextView(this);
        int padding = Pixels.convertDipsToPixels(this, 12);
        _panel.setPadding(padding, padding, padding, padding);
        root.addView(_panel);
        setContentView(root);
        
        // A missing extra counts as false, which leaves only the general panel.
        String[] panels = getIntent().getBooleanExtra(BUNDLE_KEY_ENABLE_SUBSCRIPTIONS, false)
                ? new String[] { getString(R.string.kiosk_settings_general), getString(R.string.subscriptions) }
                : new String[] { getString(R.string.kiosk_settings_general) };
        // Kept when the named panel is missing from the list or not given. For example, naming
        // subscriptions while they are disabled opens the general panel.
        String opened = panels[0];
        // The loop variable is final, so each button's listener shows its own panel.
        for (final String panel : panels) {
            Button button = new Button(this);
            button.setText(panel);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showPanel(panel);
                }
            });
            buttons.addView(button);
            // getStringExtra returns null when the extra is missing, and equals(null) is false, so
            // the first panel stays.
            if (panel.equals(getIntent().getStringExtra(BUNDLE_KEY_DEFAULT_PANEL_NAME)))
                opened = panel;
        }
        showPanel(opened);
    }
    
    private void showPanel(String panel)
    {
        setTitle(panel);
        // Any title other than the subscriptions string shows the general text.
        if (!panel.equals(getString(R.string.subscriptions))) {
            // The format string gets two arguments: the on or off text for push, then the user id,
            // which getUserId creates on its first call.
            _panel.setText(getString(R.string.kiosk_settings_general_text,
                    getString(KioskConfig.isPushEnabled(this) ? R.string.kiosk_on : R.string.kiosk_off),
                    KioskConfig.getUserId(this)));
            return;
        }
        // A new controller is built and initialized each time this panel is shown.
        SubscriptionController controller = new SubscriptionController(this);
        controller.initialize(this);
        List<Product> bought = controller.getUserSubscriptions();
        StringBuilder text = new StringBuilder();
        for (Product product : controller.getAllSubscriptions())
            text.append(product.getTitle()).append(": ").append(getString(bought.contains(product)
                    ? R.string.kiosk_subscribed : R.string.kiosk_not_subscribed)).append('\n');
        _panel.setText(text);
    }
}
