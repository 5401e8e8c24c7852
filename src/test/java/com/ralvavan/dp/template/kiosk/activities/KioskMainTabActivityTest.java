package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.basthome.android.R;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.template.kiosk.component.issues.IssueDetailLayout;
import com.ralvavan.dp.template.kiosk.component.scan.ScanActivity;
import com.ralvavan.dp.template.kiosk.manager.KioskIssueManager;
import com.ralvavan.dp.template.kiosk.manager.SectionType.Section;
import com.ralvavan.dp.template.kiosk.settings.KioskSettingsActivity;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.stubs.CameraCodeReader;
import com.ralvavan.stubs.CatalogueServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KioskMainTabActivityTest
{
    /** The kiosk with the boolean settings of {@link #OFF} turned off. */
    public static class ConfiguredKiosk extends KioskMainTabActivity
    {
        static final Set<Integer> OFF = new HashSet<Integer>();
        private Resources _resources;
        
        @Override
        public Resources getResources()
        {
            final Resources resources = super.getResources();
            if (_resources == null)
                _resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration())
                {
                    @Override
                    public boolean getBoolean(int id)
                    {
                        return !OFF.contains(id) && resources.getBoolean(id);
                    }
                };
            return _resources;
        }
    }
    
    /** Activities started by a test; destroyed after it, so none stays a registered listener. */
    static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();
    
    static <A extends Activity> ActivityController<A> setup(Class<A> type, Intent intent)
    {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup();
    }
    
    @After
    public void destroyStartedActivities()
    {
        destroyStarted();
    }
    
    static void destroyStarted()
    {
        for (ActivityController<?> controller : STARTED)
            controller.close();
        STARTED.clear();
    }
    
    static <A extends KioskMainTabActivity> ActivityController<A> start(Class<A> kiosk, Intent extras)
    {
        return setup(kiosk, extras.setClassName("com.basthome.android", kiosk.getName()));
    }
    
    static ActivityController<KioskMainTabActivity> start(int tab)
    {
        return start(KioskMainTabActivity.class, new Intent().putExtra(KioskMainTabActivity.EXTRA_TAB_ID, tab));
    }
    
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
    
    static <V extends View> V find(View view, Class<V> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
    
    private static String title(IssueDetailLayout detail)
    {
        return ((TextView) detail.getChildAt(0)).getText().toString();
    }
    
    private static ViewGroup drawer(KioskMainTabActivity activity)
    {
        return (ViewGroup) activity.findViewById(R.id.main_navigation_drawer_fragment);
    }
    
    private static Fragment content(KioskMainTabActivity activity)
    {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }
    
    @Test
    public void libraryTabShowsTheLibraryList()
    {
        KioskMainTabActivity activity = start(71).get();
        Fragment library = content(activity);
        assertEquals("issue_fragment_library", library.getTag());
        assertEquals(activity.getString(R.string.kiosk_library_empty),
                ((TextView) find(library.getView(), ListView.class).getEmptyView()).getText().toString());
    }
    
    @Test
    public void drawerItemSelectsItsTabAndBannerShowsOnlyOnTheStore()
    {
        KioskMainTabActivity activity = start(70).get();
        Fragment banner = activity.getSupportFragmentManager().findFragmentById(R.id.main_subscription_banner_fragment);
        assertEquals("issue_fragment_store", content(activity).getTag());
        assertFalse(banner.isHidden());
        ListView items = find(drawer(activity), ListView.class);
        items.performItemClick(null, 1, 1);
        assertEquals("issue_fragment_library", content(activity).getTag());
        assertEquals("Library", activity.getSupportActionBar().getTitle());
        assertTrue(banner.isHidden());
        items.performItemClick(null, 3, 3);
        assertEquals("ClippingFragmentTag", content(activity).getTag());
        
        ConfiguredKiosk.OFF.add(R.bool.banner_subscription_enabled);
        try {
            ConfiguredKiosk disabled = start(ConfiguredKiosk.class, new Intent().putExtra(KioskMainTabActivity.EXTRA_TAB_ID, 70)).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, disabled.findViewById(R.id.main_subscription_banner_content).getVisibility());
            assertNull(disabled.getSupportFragmentManager().findFragmentById(R.id.main_subscription_banner_fragment));
        }
        finally {
            ConfiguredKiosk.OFF.clear();
        }
    }
    
    @Test
    public void footerEntriesStartSettingsAndScanAndShowRedeem()
    {
        KioskMainTabActivity activity = start(70).get();
        drawer(activity).getChildAt(2).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(KioskSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertNull(settings.getStringExtra(KioskSettingsActivity.BUNDLE_KEY_DEFAULT_PANEL_NAME));
        assertTrue(settings.getBooleanExtra(KioskSettingsActivity.BUNDLE_KEY_ENABLE_SUBSCRIPTIONS, false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, settings.getFlags());
        
        drawer(activity).getChildAt(4).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        
        drawer(activity).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("redeem"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
    
    @Test
    public void scanResultShowsItsIssueAcrossRecreationAndReadsAtTheScannedPage() throws Exception
    {
        CatalogueServer server = CatalogueServer.start(18471, new File("target/test-classes/catalogue"));
        try {
            ActivityController<KioskMainTabActivity> controller = start(70);
            final KioskMainTabActivity activity = controller.get();
            waitFor(() -> KioskIssueManager.getInstance(activity).getIssueKiosk("issue-1") != null);
            
            scan(activity, "unknown-issue|readerLocation://0/0/2/0");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            
            scan(activity, "issue-1|readerLocation://0/0/2/0");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Spring issue", title(find(dialog.getWindow().getDecorView(), IssueDetailLayout.class)));
            
            controller.recreate();
            AlertDialog restored = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(dialog, restored);
            assertTrue(restored.isShowing());
            IssueDetailLayout detail = find(restored.getWindow().getDecorView(), IssueDetailLayout.class);
            assertEquals("Spring issue", title(detail));
            detail.getChildAt(2).performClick();
            final KioskMainTabActivity recreated = controller.get();
            waitFor(() -> shadowOf(recreated).peekNextStartedActivity() != null);
            Intent player = shadowOf(recreated).getNextStartedActivity();
            assertEquals("com.ralvavan.dp.reader.engine.ReaderActivity", player.getComponent().getClassName());
            assertTrue(new File(player.getStringExtra("documentPath")).isFile());
            assertEquals("issue-1", player.getStringExtra("issueId"));
            assertEquals("0/2/0", ((ReaderLocation) player.getSerializableExtra("readerLocation")).getLocation());
        }
        finally {
            server.stop();
        }
    }
    
    /** Scans code through the footer's scan entry and the camera stand-in, and hands the result back. */
    private static void scan(KioskMainTabActivity activity, String code)
    {
        drawer(activity).getChildAt(4).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        ScanActivity scan = setup(ScanActivity.class, scanIntent).get();
        CameraCodeReader reader = find(scan.getWindow().getDecorView(), CameraCodeReader.class);
        ((EditText) reader.getChildAt(1)).setText(code);
        reader.getChildAt(2).performClick();
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }
    
    @Test
    public void issueExtraOpensTheStoreOnThatIssue() throws Exception
    {
        CatalogueServer server = CatalogueServer.start(18471, new File("target/test-classes/catalogue"));
        try {
            final KioskMainTabActivity activity = start(KioskMainTabActivity.class,
                    new Intent().putExtra(KioskMainTabActivity.EXTRA_ISSUE_ID, "issue-2")).get();
            final IssueDetailLayout detail = find(content(activity).getView(), IssueDetailLayout.class);
            waitFor(() -> detail.getVisibility() == View.VISIBLE);
            assertEquals("Summer issue", title(detail));
        }
        finally {
            server.stop();
        }
    }
    
    @Test
    public void backClosesTheOpenDrawerFirst()
    {
        KioskMainTabActivity activity = start(70).get();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.main_drawerlayout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll(); // the closing slide is drawn to its end
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
    
    @Test
    public void disabledTabsFallBack()
    {
        ConfiguredKiosk.OFF.add(R.bool.kiosk_library_enabled);
        assertEquals("issue_fragment_store", content(startConfigured(71)).getTag());
        ConfiguredKiosk.OFF.clear();
        ConfiguredKiosk.OFF.add(R.bool.kiosk_store_enabled);
        assertEquals("issue_fragment_library", content(startConfigured(70)).getTag());
        ConfiguredKiosk.OFF.add(R.bool.kiosk_library_enabled);
        assertEquals("issue_fragment_library", content(startConfigured(70)).getTag());
        assertEquals("issue_fragment_library", content(startConfigured(71)).getTag());
        ConfiguredKiosk.OFF.clear();
    }
    
    private static ConfiguredKiosk startConfigured(int tab)
    {
        return start(ConfiguredKiosk.class, new Intent().putExtra(KioskMainTabActivity.EXTRA_TAB_ID, tab)).get();
    }
    
    @Test
    public void pendingLibrarySpinnerRequestIsReplayedOnceOnTheLibraryTab()
    {
        ActivityController<KioskMainTabActivity> controller = start(71);
        final List<Section> heard = new ArrayList<Section>();
        KioskMainTabActivity.SpinnerRequestListener listener = heard::add;
        DispatchListenersManager.getInstance().addListener(KioskMainTabActivity.SpinnerRequestListener.class, listener);
        try {
            controller.pause();
            DispatchListenersManager.getInstance().perform(new DispatchEvent1<KioskMainTabActivity.SpinnerRequestListener, Section>(
                    KioskMainTabActivity.SpinnerRequestListener.class)
            {
                @Override
                public void dispatch(KioskMainTabActivity.SpinnerRequestListener spinnerListener, Section section)
                {
                    spinnerListener.onSpinnerRequested(section);
                }
            }, Section.LIBRARY);
            controller.resume().pause().resume();
            assertEquals(2, heard.size());
        }
        finally {
            DispatchListenersManager.getInstance().removeListener(KioskMainTabActivity.SpinnerRequestListener.class, listener);
        }
    }
}
