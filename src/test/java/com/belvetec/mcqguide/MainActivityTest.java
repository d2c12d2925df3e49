/*
 * Drives Splash and MainActivity through Robolectric and checks each user path: the splash delay,
 * the toolbar, drawer and home list, the answer to the notification permission request, the share
 * and view intents, and the dialog shown on back. setUp builds a fresh activity before every test
 * and empties its started-intent queue, so each test reads only the intents its own actions start.
 * The helpers pop the next started intent and check it: assertView for an ACTION_VIEW of one URL,
 * assertShared for a chooser wrapping an ACTION_SEND. Each test reads those intents in the same
 * order its actions start them.
 */
package com.belvetec.mcqguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ui.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The store page that the rate actions and the drawer's exit item are both expected to view.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.belvetec.mcqguide";

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the permission request
    }

    private Intent nextStarted() {
        // Pops one intent per call from the shadow's queue and returns null once the queue is
        // empty, which is how tests prove that nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertView(String url) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private void assertShared() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real share intent in EXTRA_INTENT; this typed getParcelableExtra
        // form exists from API 33.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_body), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Dialog pressBack() {
        // A full press sends both a down and an up event; idling the main looper then runs any
        // work the press queued before the latest dialog is read.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when back left the latest dialog closed, so every caller can rely on getting an
        // open dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void splashOpensMainActivityAfterOneSecondAndFinishes() {
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        // 999 ms is just short of the splash delay, so nothing may start yet; one more millisecond
        // must start MainActivity and finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsToolbarHomeAndDrawerAndStartsPushAndAds() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertTrue(toolbar.getNavigationIcon() != null); // the drawer toggle
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        assertTrue(home instanceof HomeFragment);
        NavigationView nav = activity.findViewById(R.id.navmnu);
        assertEquals(R.id.home, nav.getCheckedItem().getItemId());
        // By the time setup() returns, OneSignal must be set up with the id from onesignal_app_id,
        // and the banner view must exist.
        assertTrue(OneSignal.isInitialized());
        assertEquals(activity.getString(R.string.onesignal_app_id), activity.appId);
        assertTrue(activity.bannerAdView != null);
    }

    @Test
    public void homeEntryOpensItsLinkInWebActivity() {
        // HomeFragment returns a bare ListView, so it is the first child of the fragment's
        // container view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.home_fragment)).getChildAt(0);
        String[] links = activity.getResources().getStringArray(R.array.home_links);
        // The row count comes from home_titles, so comparing it with links.length checks that the
        // two arrays are the same length.
        assertEquals(links.length, list.getCount());

        // Runs the fragment's click listener for position 1, the second entry, so links[1] is the
        // link expected in the intent.
        list.performItemClick(list, 1, 1);
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(links[1], intent.getStringExtra("key1"));
    }

    @Test
    public void notificationPermissionIsAskedAndItsAnswerShown() {
        // The activity asks for POST_NOTIFICATIONS with request code 1 during setup; the same code
        // is fed back in the calls below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};

        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Notifications enabled", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notifications disabled", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An empty result array, as when the request is interrupted, must show no toast at all;
        // reset clears the earlier toasts so getLatestToast can prove this.
        activity.onRequestPermissionsResult(1, asked, new int[0]);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void drawerItemsDoTheirActionAndCloseTheDrawer() {
        NavigationView nav = activity.findViewById(R.id.navmnu);
        // Each item is tried from an open drawer in this order, and the shared intent queue is
        // read back in the same order.
        int[] items = {R.id.home, R.id.share, R.id.exit, R.id.nav_store, R.id.nav_privacy};
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        for (int item : items) {
            // Passing false opens the drawer without animation, so it is open at once.
            activity.drawerLayout.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(item, 0);
            // The drawer slides shut as frames are drawn: after the slide's time, one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // computeScroll steps the drawer's slide forward, as drawing a frame would.
            activity.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            if (item == R.id.home) {
                Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment);
                // Home puts in a new HomeFragment instance in place of the old one and starts no
                // activity.
                assertTrue(after instanceof HomeFragment && after != before);
                assertNull(nextStarted());
            } else if (item == R.id.share) {
                assertShared();
            } else if (item == R.id.exit) {
                assertView(STORE_PAGE);
            } else if (item == R.id.nav_store) {
                assertView(activity.getString(R.string.btn_net_link));
            } else {
                assertView(activity.getString(R.string.privacy_link));
            }
        }
    }

    @Test
    public void toolbarMenuSharesAndRates() {
        // The toolbar's options menu carries share_m1 and rate_m1, and each must be handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share_m1));
        assertShared();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate_m1));
        assertView(STORE_PAGE);
    }

    @Test
    public void shareFailureShowsError() {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, as none does here; shareApp is expected to catch that and show
        // share_error.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.shareApp();
        assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensExitDialogWhoseButtonsAct() {
        Dialog dialog = pressBack();
        // A dialog that can't be cancelled ignores back and outside touches, so it closes only
        // through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // The banner view made at start is the one moved into the dialog's contentFrame, not a new
        // copy.
        assertSame(activity.bannerAdView, ((ViewGroup) dialog.findViewById(R.id.contentFrame)).getChildAt(0));

        // Rate and share leave the dialog open; btn_net closes it and starts nothing, so the next
        // back press must show it again.
        dialog.findViewById(R.id.rate_btn).performClick();
        assertView(STORE_PAGE);
        dialog.findViewById(R.id.share_btn).performClick();
        assertShared();
        dialog.findViewById(R.id.btn_net).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        dialog = pressBack();
        // store_nav closes the dialog and views btn_net_link.
        dialog.findViewById(R.id.store_nav).performClick();
        assertFalse(dialog.isShowing());
        assertView(activity.getString(R.string.btn_net_link));

        // exit_btn finishes the activity.
        pressBack().findViewById(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
