/*
 * Hosts the kiosk's main screen. A navigation drawer picks a numeric tab (70 store, 71 library, 72
 * web view, 76 clipping), displayTab turns that tab into one content fragment, and displayFragment
 * swaps the fragment in; the subscription banner is shown only for the store. Intents take the
 * same path in onCreate and onNewIntent, through getCurrentTabFromIntent and, when they carry an
 * issue id, goToIssueInStore. Drawer footer entries open settings, redeem or scan. A scan result
 * becomes a dialog whose values are kept in _stateMap, so onSaveInstanceState and
 * onRestoreInstanceState can bring the dialog back. Library spinner requests arrive through the
 * dispatch listener and wait in pendingSpinnerRequests until the library tab uses them.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.template.kiosk.manager.KioskIssueManager;
import com.ralvavan.dp.template.kiosk.manager.KioskLifecycleHelper;
import com.ralvavan.dp.template.kiosk.manager.KioskStartup;
import com.ralvavan.dp.template.kiosk.manager.SectionType.Section;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;
import com.ralvavan.dp.template.kiosk.utils.KioskEventTracker;
import com.ralvavan.dp.template.kiosk.component.clipping.ClippingFragment;
import com.ralvavan.dp.template.kiosk.component.issues.IssueDetailLayout;
import com.ralvavan.dp.template.kiosk.component.issues.IssueListFragment;
import com.ralvavan.dp.template.kiosk.component.scan.ScanActivity;
import com.ralvavan.dp.template.kiosk.component.webview.WebViewFragment;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationDrawerFragment;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationDrawerItem;
import com.ralvavan.dp.template.kiosk.settings.KioskSettingsActivity;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.stats.R;
import com.ralvavan.utils.Pixels;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also receives subscription callbacks from its own SubscriptionController and item and footer
 * selections from the NavigationDrawerFragment it sets up in onCreate.
 */
public class KioskMainTabActivity extends KioskBaseActivity implements SubscriptionListener,
        NavigationDrawerFragment.NavigationDrawerListener
{

    /**
     * Contract for spinner requests that are broadcast per Section through
     * DispatchListenersManager; the activity registers its own implementation under this
     * interface's class.
     */
    static public interface SpinnerRequestListener
    {
        void onSpinnerRequested(Section section);
    }
    
    /**
     * The Intent extra integer that specify the current tab to display.
     */
    public static final String EXTRA_TAB_ID = "extra_tab";
    
    /**
     * The Intent extra that specify the issueId to display.
     */
    public static final String EXTRA_ISSUE_ID = "extra_issueId";
    
    /**
     * Request code for the player.
     */
    public static final int REQUEST_CODE_PLAYER = 77;
    
    /**
     * Request code for the scan activity.
     */
    public static final int REQUEST_CODE_SCAN = 78;
    private DrawerLayout _drawerLayout;
    private NavigationDrawerFragment _navigationDrawerFragment;
    /**
     * Records each requested section instead of acting on it at once, so the request can be
     * applied when the library tab is next built or resumed.
     */
    private SpinnerRequestListener locker = new SpinnerRequestListener()
    {
        @Override
        public void onSpinnerRequested(Section section)
        {
            pendingSpinnerRequests.add(section);
            
        }
    };
    /**
     * Filled by locker and drained by displayTab when it builds a library fragment, or by
     * onResumeFragments while the library tab is current. Because it is a set, repeated requests
     * for one section collapse into one entry.
     */
    private Set<Section> pendingSpinnerRequests = new HashSet<Section>();
    private SubscriptionController _subscriptionController;
    /**
     * Holds the issue id and location of the scan dialog that is showing; the dialog buttons clear
     * both entries, so an empty bundle means no dialog needs restoring.
     */
    private Bundle _stateMap;
    
    /**
     * Current tab the user is seeing, get back from intent.
     */
    private int _currentTab;
    
    public KioskMainTabActivity()
    {
        _currentTab = -1;
        _stateMap = new Bundle();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KioskEventTracker.getInstance(this).trackActivity(this);
        
        // The controller is created and started listening before any fragment is shown, so
        // onSubscriptionsUpdated can refresh the menu from the start.
        _subscriptionController = new SubscriptionController(this);
        _subscriptionController.initialize(this);
        _subscriptionController.addSubscriptionsListeners(this);
        
        setContentView(R.layout.main);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The drawer and its fragment come from the layout inflated just above, so these lookups
        // must follow setContentView.
        _drawerLayout = (DrawerLayout) findViewById(com.basthome.android.R.id.main_drawerlayout);
        
        _navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                com.basthome.android.R.id.main_navigation_drawer_fragment);
        _navigationDrawerFragment.setUp(com.basthome.android.R.id.main_navigation_drawer_fragment, _drawerLayout);
        
        
        // Runs on first creation only; an instance recreated from saved state gets its tab back.
        if (savedInstanceState == null) {
            // Only a fresh start reads the intent; if it picked tab 0 by default instead of -1,
            // the store would be shown through displayTab's default branch.
            KioskStartup.getInstance(getApplicationContext());
            final int currentTabSelected = getCurrentTabFromIntent(getIntent());
            if (currentTabSelected != -1)
                displayTab(currentTabSelected);
            else // a start without extras (the launcher) shows the drawer's first item
                onNavigationDrawerItemSelected(0);
            // Runs after the tab is displayed, so goToIssueInStore can find the store fragment by
            // tag when the store tab was just requested.
            if (getIntent().hasExtra(EXTRA_ISSUE_ID))
                goToIssueInStore(getIntent().getStringExtra(EXTRA_ISSUE_ID));
        }
        else
            _currentTab = savedInstanceState.getInt("CURRENT_TAB", -1);
        // Registered on both creation paths and removed again in onDestroy, so a recreated
        // activity still collects spinner requests.
        DispatchListenersManager.getInstance().addListener(SpinnerRequestListener.class,
                locker);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DispatchListenersManager.getInstance().removeListener(SpinnerRequestListener.class,
                locker);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Writes the tab, and the scan dialog's values that are present. With no scan dialog
        // showing, onRestoreInstanceState shows no dialog.
        outState.putInt("CURRENT_TAB", _currentTab);
        // Only the values that are present are copied; onRestoreInstanceState shows the dialog
        // again only when both come back.
        final String issueId = _stateMap.getString("RESULT_EXTRA_ISSUEID");
        final Serializable location = _stateMap.getSerializable("RESULT_EXTRA_LOCATION");
        if (issueId != null)
            outState.putString("RESULT_EXTRA_ISSUEID", issueId);
        if (location != null)
            outState.putSerializable("RESULT_EXTRA_LOCATION", location);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Showing the dialog again also puts the values back into _stateMap, so a further rotation
        // saves them once more.
        final String issueId = savedInstanceState.getString("RESULT_EXTRA_ISSUEID");
        final ReaderLocation location = (ReaderLocation) savedInstanceState.getSerializable("RESULT_EXTRA_LOCATION");
        if (issueId != null && location != null)
            showAndSaveScanResultDialog(issueId, location);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Unlike onCreate, a -1 here keeps the current tab instead of falling back to the first
        // drawer item.
        final int currentTabSelected = getCurrentTabFromIntent(intent);
        if (currentTabSelected != -1)
            displayTab(currentTabSelected);
        if (intent.hasExtra(EXTRA_ISSUE_ID))
            goToIssueInStore(intent.getStringExtra(EXTRA_ISSUE_ID));
    }
    
    // Handle navigation drawer back press first.
    @Override
    public void onBackPressed()
    {
        boolean handled = false;
        
        // Back presses go in this order: close the drawer, then let the clipping fragment and then
        // the web view fragment consume it, and only then use the default behaviour.
        if (_navigationDrawerFragment.isDrawerOpen()) {
            _drawerLayout.closeDrawers();
            handled = true;
        }
        
        if (!handled) {
            final ClippingFragment clippingFragment = (ClippingFragment) getSupportFragmentManager()
                    .findFragmentByTag("ClippingFragmentTag");
            if (clippingFragment != null)
                handled = clippingFragment.handleBackPressed();
        }
        
        if (!handled) {
            final WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager()
                    .findFragmentByTag("WebViewFragmentTag");
            if (webViewFragment != null)
                handled = webViewFragment.handleBackPressed();
        }
        
        if (!handled)
            super.onBackPressed();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        _subscriptionController.onStart();
        
        // When the banner is turned off by resource, both its container and its fragment are
        // removed, after which showSubscriptionBanner finds no fragment and does nothing.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(
                com.basthome.android.R.id.main_subscription_banner_fragment);
        if (currentFragment != null
                && !getResources().getBoolean(com.basthome.android.R.bool.banner_subscription_enabled)) {
            findViewById(com.basthome.android.R.id.main_subscription_banner_content).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        _subscriptionController.onResume();
        KioskStartup.getInstance(this).onActivityResumed(this);
        // Runs on every resume while push is enabled, so the sender id is re-applied and the
        // notifications popup is offered each time.
        if (KioskConfig.isPushEnabled(this)) {
            PushController pushController = PushController.getInstance(this);
            pushController.initialize(KioskConfig.getPushSenderId(this));
            pushController.displayEnableNotificationsPopup(this, null);
        }
    }
    
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        
        // 71: library tab
        if (_currentTab == 71 && pendingSpinnerRequests.size() > 0) {
            // Only a LIBRARY request is acted on here; requests for other sections stay in the
            // set.
            if (pendingSpinnerRequests.contains(Section.LIBRARY)) {
                DispatchEvent1 dispatch = new DispatchEvent1(SpinnerRequestListener.class)
                {
                    @Override
                    public void dispatch(Object listener, Object param)
                    {
                        dispatchSpinnerRequest((SpinnerRequestListener) listener, (Section) param);
                    }
                    
                    public void dispatchSpinnerRequest(SpinnerRequestListener listener, Section param)
                    {
                        listener.onSpinnerRequested(param);
                    }
                };
                // The set entry is removed after perform: if the dispatch also reaches this
                // activity's own locker, LIBRARY is added back, and this removal clears it again.
                DispatchListenersManager.getInstance().perform(dispatch, Section.LIBRARY);
                pendingSpinnerRequests.remove(Section.LIBRARY);
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        _subscriptionController.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        _subscriptionController.onStop();
        KioskLifecycleHelper.getInstance(this).onActivityStopped(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (_navigationDrawerFragment != null) {
            // Hide content items while the drawer is open, except the system-category one.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getOrder() != Menu.CATEGORY_SYSTEM)
                    menu.getItem(i).setVisible(!_navigationDrawerFragment.isDrawerOpen());
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = true;
        // Let the drawer toggle handle the item first.
        if (_navigationDrawerFragment.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        
        // The drawer is closed before leaving so that it is not still open when the user comes
        // back.
        if (item.getItemId() == com.basthome.android.R.id.actionbar_item_debug_activity) {
            _drawerLayout.closeDrawers();
            startActivity(new Intent(this, KioskDebugActivity.class));
        }
        else
            isHandled = super.onOptionsItemSelected(item);
        
        return isHandled;
    }
    
    private int getCurrentTabFromIntent(Intent intent)
    {
        int result = -1;
        // An intent whose extras lack the tab key yields 0 from getInt, not -1, which displayTab
        // then treats as the store.
        if (intent != null && intent.getExtras() != null) {
            result = intent.getExtras().getInt(EXTRA_TAB_ID);
        }
        // Library (71) disabled: fall back to the store (70).
        if (result == 71 && !KioskConfig.isLibraryEnabled(this)) {
            result = 70;
        }
        // Store (70) disabled: fall back to the library (71).
        if (result == 70 && !KioskConfig.isStoreEnabled(this)) {
            result = 71;
        }
        return result;
    }
    
    private void displayTab(int currentTab)
    {
        // The tab is recorded before the fragment is built, so onResumeFragments and
        // onSaveInstanceState see the new value.
        _currentTab = currentTab;
        
        switch (currentTab) {
            case 71: // library
                IssueListFragment libraryFragment = new IssueListFragment();
                Bundle bundle = new Bundle();
                
                bundle.putSerializable("section_type", Section.LIBRARY);
                
                // Three outcomes: an empty set gives force_spinner false; a set holding LIBRARY
                // gives true and uses up the request; a set holding only other sections leaves the
                // key unset.
                if (!pendingSpinnerRequests.isEmpty()) {
                    if (pendingSpinnerRequests.contains(Section.LIBRARY)) {
                        pendingSpinnerRequests.remove(Section.LIBRARY);
                        bundle.putBoolean("force_spinner", true);
                    }
                }
                else {
                    bundle.putBoolean("force_spinner", false);
                }
                
                libraryFragment.setArguments(bundle);
                showSubscriptionBanner(false);
                displayFragment(libraryFragment, "issue_fragment_library");
                break;
            
            case 72: // web view
                showSubscriptionBanner(false);
                displayFragment(new WebViewFragment(), "WebViewFragmentTag");
                break;
                
            case 76: // clipping
                showSubscriptionBanner(false);
                displayFragment(new ClippingFragment(), "ClippingFragmentTag");
                break;
                
            // Any value not listed, including 70 and 0, shows the store, whose banner follows the
            // resource flag.
            default: // store
                showSubscriptionBanner(getResources().getBoolean(com.basthome.android.R.bool.banner_subscription_enabled));
                displayFragment(new IssueListFragment(), "issue_fragment_store");
                break;
        }
    }
    
    private void displayFragment(Fragment newFragment, String fragmentName)
    {
        if (_navigationDrawerFragment != null) {
            // The action bar title is taken from the drawer fragment each time, so it follows the
            // drawer's current selection.
            getSupportActionBar().setTitle(_navigationDrawerFragment.getActionBarTitle());
        }
        
        newFragment.setRetainInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This will clear every fragment one can enter from previous fragment.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
        // If a fragment with this tag already exists, newFragment and its arguments are dropped;
        // choosing the same tab again keeps the fragment that is showing.
        if (fragmentManager.findFragmentByTag(fragmentName) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(com.basthome.android.R.anim.quick_fade_in,
                    com.basthome.android.R.anim.quick_fade_out);
            fragmentTransaction.replace(com.basthome.android.R.id.main_content_fragment, newFragment, fragmentName);
            fragmentTransaction.commit();
        }
    }
    
    private void showSubscriptionBanner(boolean show)
    {
        // Shows or hides the banner without removing it; when onStart has already removed the
        // banner fragment, the lookup returns null and nothing happens.
        Fragment subscriptionBanner = getSupportFragmentManager().findFragmentById(
                com.basthome.android.R.id.main_subscription_banner_fragment);
        if (subscriptionBanner != null) {
            if (show)
                getSupportFragmentManager().beginTransaction().show(subscriptionBanner).commit();
            else
                getSupportFragmentManager().beginTransaction().hide(subscriptionBanner).commit();
        }
    }
    
    private Intent createSettingsActivityIntent(String openedPanelName)
    {
        Intent settingsIntent = new Intent(this, KioskSettingsActivity.class);
        settingsIntent.putExtra(KioskSettingsActivity.BUNDLE_KEY_DEFAULT_PANEL_NAME,
                openedPanelName);
        // Subscription options are enabled in settings only when the controller knows at least one
        // subscription.
        settingsIntent.putExtra(
                KioskSettingsActivity.BUNDLE_KEY_ENABLE_SUBSCRIPTIONS,
                !_subscriptionController.getAllSubscriptions().isEmpty());
        // CLEAR_TOP reuses a settings activity already on the back stack instead of stacking
        // another copy.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return settingsIntent;
    }
    
    @Override
    @Deprecated
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener listener)
    {
    }
    
    @Override
    @Deprecated
    public void onSubscriptionFailed(ConnectionError connectionError)
    {
    }
    
    @Override
    @Deprecated
    public void onSubscriptionSuccess()
    {
    }
    
    @Override
    @Deprecated
    public void onSubscriptionsUpdated()
    {
    }
    
    @Override
    public void onSubscriptionFailed(String productId, ConnectionError error)
    {
    }
    
    @Override
    public void onSubscriptionSuccess(String uuid, String productId)
    {
    }
    
    @Override
    public void onSubscriptionsUpdated(List<Product> products)
    {
        // Invalidating the menu makes onPrepareOptionsMenu run again with the updated products.
        supportInvalidateOptionsMenu();
    }
    
    @Override
    public void onUserSubscriptionsUpdated(List<Product> subscriptions)
    {
    }
    
    @Override
    public void onSubscriptionsCanceled(String productId)
    {
    }
    
    @Override
    public void onSubscriptionFailedRegister(String productId, ConnectionError error)
    {
    }
    
    @Override
    public void onSubscriptionAlreadyBought(String productId)
    {
    }
    
    @Override
    public void onNavigationDrawerItemSelected(int selectedPosition)
    {
        int itemId = 70; // store
        // selectedPosition indexes the configured drawer items, so it must be inside that array;
        // onCreate passes 0 for a start with no extras.
        NavigationDrawerItem item = KioskConfig.getNavigationDrawerItems(this)[selectedPosition];
        
        // The item id is matched against each configured section id in turn; an item that matches
        // none of them stays on the store value, 70.
        if (item.getId().contentEquals(KioskConfig.getLibraryItemId(this)))
            itemId = 71;
        else if (item.getId().contentEquals(KioskConfig.getWebViewItemId(this))) {
            itemId = 72;
        }
        else if (item.getId().contentEquals(
                KioskConfig.getClippingItemId(this))) {
            itemId = 76;
        }
        
        displayTab(itemId);
    }
    
    @Override
    public void onNavigationDrawerFooterSelected(int selectedPosition)
    {
        _drawerLayout.closeDrawers();
        // The drawer is closed for every footer value, but only these four values start anything.
        switch (selectedPosition) {
            case 60: // accounts
                // Accounts and settings open the same activity under request code 67; accounts
                // only preselects the subscriptions panel.
                Intent accountIntent = createSettingsActivityIntent(getString(com.basthome.android.R.string.subscriptions));
                startActivityForResult(accountIntent, 67);
                break;
            case 67: // settings
                Intent settingsIntent = createSettingsActivityIntent(null);
                startActivityForResult(settingsIntent, 67);
                break;
            case 68: // redeem
                showRedeemPopup();
                break;
            case 69: // scan
                Intent scanIntent = new Intent(this, ScanActivity.class);
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful scan is handled; a cancelled scan returns no data and shows nothing.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            showAndSaveScanResultDialog(data.getStringExtra("RESULT_EXTRA_ISSUEID"),
                    (ReaderLocation) data.getSerializableExtra("RESULT_EXTRA_LOCATION"));
        }
    }
    
    public void showAndSaveScanResultDialog(String issueId, ReaderLocation readerLocation)
    {
        KioskIssueManager kioskIssueManager = KioskIssueManager.getInstance(this);
        // The manager is initialized before the lookup, with null for its other two arguments.
        kioskIssueManager.initialize(this, null, null);
        IssueKiosk kioskIssue = kioskIssueManager.getIssueKiosk(issueId);
        // An id the manager does not know gives no dialog and leaves _stateMap untouched.
        if (kioskIssue != null) {
            Map<String, Object> readerExtras = new HashMap<String, Object>();
            readerExtras.put("readerLocation", readerLocation);
            // The id saved here is the one the found issue reports, not the string the scanner
            // returned.
            _stateMap.putString("RESULT_EXTRA_ISSUEID", kioskIssue.getId());
            _stateMap.putSerializable("RESULT_EXTRA_LOCATION", readerLocation);
            showScanIssueDialog(kioskIssue, readerExtras);
        }
    }
    
    public void showScanIssueDialog(final IssueKiosk kioskIssue, Map<String, Object> readerExtras)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // With cancelling turned off, only the two buttons can close the dialog, and both clear
        // the saved scan values.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(com.basthome.android.R.string.scan_popup_rescan,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 69: scan footer item
                        onNavigationDrawerFooterSelected(69);
                        dialog.dismiss();
                        _stateMap.remove("RESULT_EXTRA_ISSUEID");
                        _stateMap.remove("RESULT_EXTRA_LOCATION");
                    }
                });
        alertDialog.setNegativeButton(com.basthome.android.R.string.scan_popup_close,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        _stateMap.remove("RESULT_EXTRA_ISSUEID");
                        _stateMap.remove("RESULT_EXTRA_LOCATION");
                    }
                });
        View dialogView = buildScanPopupView(kioskIssue, readerExtras);
        alertDialog.setView(dialogView);
        alertDialog.show();
    }
    
    protected View buildScanPopupView(final IssueKiosk kioskIssue, Map<String, Object> readerExtras)
    {
        // For example, 10 dp becomes 20 px on a screen with density 2.0; the title is padded only
        // on its left and top.
        int padding = Pixels.convertDipsToPixels(this, 10);
        LinearLayout viewContainerLayout = new LinearLayout(this);
        viewContainerLayout.setOrientation(LinearLayout.VERTICAL);
        viewContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        TextView title = new TextView(this);
        title.setText(com.basthome.android.R.string.scan_popup_successful_title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(22f);
        title.setPadding(padding, padding, 0, 0);
        title.setGravity(Gravity.CENTER);
        
        IssueDetailLayout layout = new IssueDetailLayout(this);
        // A null issue still gives a popup, with a title and an empty detail layout.
        if (kioskIssue != null) {
            layout.bindIssue(kioskIssue);
            layout.setReaderExtras(readerExtras);
        }
        viewContainerLayout.addView(title);
        viewContainerLayout.addView(layout);
        return viewContainerLayout;
    }
    
    private void goToIssueInStore(String issueId)
    {
        Bundle storeBundle = new Bundle();
        storeBundle.putSerializable("section_type", Section.STORE);
        storeBundle.putInt("display_mode", 21);
        storeBundle.putString("issue_id", issueId);
        // An existing store fragment gets the issue arguments applied in place. Otherwise a new
        // fragment is created with those arguments. Unlike displayTab, this path leaves
        // _currentTab as it was.
        IssueListFragment issueListFragment = (IssueListFragment) getSupportFragmentManager().findFragmentByTag("issue_fragment_store");
        if (issueListFragment == null) {
            issueListFragment = new IssueListFragment();
            issueListFragment.setArguments(storeBundle);
            showSubscriptionBanner(getResources().getBoolean(com.basthome.android.R.bool.banner_subscription_enabled));
            displayFragment(issueListFragment, "issue_fragment_store");
        }
        else {
            issueListFragment.applyArguments(storeBundle);
        }
    }
    
    public void showRedeemPopup()
    {
        KioskEventTracker.getInstance(this).trackScreen(this, "redeem");
        RedeemDialogFragment dialogFrag = new RedeemDialogFragment();
        // A redeemed voucher refreshes the issue list so that newly unlocked issues appear; a
        // failed redeem does nothing here.
        dialogFrag.setKioskKitVoucherListener(new KioskKitVoucherListener()
        {
            @Override
            public void onUseVoucherCompleted(String message)
            {
                KioskIssueManager kioskIssueManager = KioskIssueManager.getInstance(KioskMainTabActivity.this);
                kioskIssueManager.refreshIssues();
            }
            
            @Override
            public void onUseVoucherFailed(String message, ConnectionError error)
            {
                
            }
        });
        dialogFrag.show(getSupportFragmentManager(), "redeem");
    }
}
