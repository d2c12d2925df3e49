/*
 * Runs the same tests against the two web viewer activities, WebActivity and FbActivity, each
 * paired with the other as the activity it forwards plain links to. Helpers set the shadowed
 * network to Wi-Fi or to no transport, start the viewer with an optional "key1" extra, read public
 * fields by reflection, advance the main looper clock, and hand a link to the page's WebViewClient
 * through a proxy request. The tests cover the title and loading sequence, the offline dialog and
 * its retry, closing through the up arrow, the failed ad load, link routing and the ad pacing
 * range.
 */
package com.belvetec.mcqguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** WebActivity and FbActivity run the same flow; each hands unmatched links to the other. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebViewerTest {
    private static final String PAGE = "https://example.com/page";

    /**
     * "{0}" names each run after its viewer class, so the two runs can be told apart in reports.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> viewers() {
        // Each row is (viewer, other): the activity under test and the one it is expected to
        // forward unmatched links to.
        return Arrays.asList(new Object[][]{
                {WebActivity.class, FbActivity.class},
                {FbActivity.class, WebActivity.class}});
    }

    private final Class<? extends AppCompatActivity> viewer;
    private final Class<?> other;

    public WebViewerTest(Class<? extends AppCompatActivity> viewer, Class<?> other) {
        this.viewer = viewer;
        this.other = other;
    }

    /**
     * The active network stays in place and only its capabilities change; with up false they carry
     * no transport at all, which the viewers are expected to treat as offline.
     */
    private static void setWifi(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * A null key1 leaves the extra out entirely, which is how the not-found path is reached;
     * setup() runs the activity through create, start and resume.
     */
    private ActivityController<? extends AppCompatActivity> start(String key1) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
        if (key1 != null) {
            intent.putExtra("key1", key1);
        }
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    /**
     * getField finds public fields only, so adShown must be public on both viewers.
     */
    private static Object field(Activity activity, String name) throws Exception {
        return activity.getClass().getField(name).get(activity);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent follow(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // WebResourceRequest is an interface, so a dynamic proxy answers getUrl with the parsed
        // link and returns null from every other method; the client is expected to read only the
        // URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
        // True means the viewer took the link itself instead of letting the WebView load it; the
        // started intent then shows where the link went.
        assertTrue(client.shouldOverrideUrlLoading(webView, request));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineLoadsKey1AndShowsThePage800msAfterItFinishes() {
        setWifi(true);
        AppCompatActivity activity = start(PAGE).get();
        WebView webView = activity.findViewById(R.id.webview);
        // While loading, the title reads Loading... and the WebView stays hidden behind
        // loadingAnimation.
        assertEquals("Loading...", activity.getSupportActionBar().getTitle());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, webView.getVisibility());

        // Finishing the page starts an 800 ms wait: at 799 ms the WebView is still hidden, and one
        // more millisecond shows it and hides the loader.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        idle(799);
        assertEquals(View.GONE, webView.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingAnimation).getVisibility());
    }

    @Test
    public void withoutKey1TheTitleIsNotFound() {
        setWifi(true);
        AppCompatActivity activity = start(null).get();
        assertEquals("Not Found", activity.getSupportActionBar().getTitle());
        // Without key1 the viewer loads nothing at all.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsDialogWhoseRetryLoadsOnceOnlineAndClosesIt() {
        setWifi(false);
        AppCompatActivity activity = start(PAGE).get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("No Internet", activity.getSupportActionBar().getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Offline, no URL is loaded and the dialog can only be left through its retry button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // A retry while still offline loads nothing, so the latest dialog is fetched again; the
        // second retry, made on Wi-Fi, loads key1, and both dialogs must end up closed.
        dialog.findViewById(R.id.retryButton).performClick();
        assertNull(shadowOf(webView).getLastLoadedUrl());
        Dialog again = ShadowDialog.getLatestDialog();
        setWifi(true);
        again.findViewById(R.id.retryButton).performClick();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        assertFalse(again.isShowing());
    }

    @Test
    public void stopClosesTheOfflineDialog() {
        setWifi(false);
        ActivityController<? extends AppCompatActivity> controller = start(PAGE);
        assertTrue(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
        // Pausing and then stopping the activity must dismiss the offline dialog.
        controller.pause().stop();
        assertFalse(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void upArrowFinishes() {
        AppCompatActivity activity = start(PAGE).get();
        // android.R.id.home is the menu id the up arrow sends.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAdLoadSetsAdShownAndHidesTheLoader() throws Exception {
        setWifi(true);
        AppCompatActivity activity = start(PAGE).get();
        View loader = activity.findViewById(R.id.loadingAnimation);
        // The InterstitialAd class shown posts onAdFailedToLoad to the main looper, so the load
        // fails here; adShown is expected to be true right after setup, and the loader is expected
        // to go away once 500 ms pass.
        assertTrue((Boolean) field(activity, "adShown"));
        assertEquals(View.VISIBLE, loader.getVisibility());
        idle(500);
        assertEquals(View.GONE, loader.getVisibility());
    }

    @Test
    public void followedLinksAreRoutedByOpenLink() {
        AppCompatActivity activity = start(PAGE).get();

        // The openexternal: prefix is stripped, and the rest is viewed outside the app.
        Intent intent = follow(activity, "openexternal:https://example.com/out");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/out", intent.getDataString());

        // Store links are viewed outside the app unchanged.
        String store = "https://play.google.com/store/apps/details?id=x";
        intent = follow(activity, store);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getDataString());

        // A .pdf link opens DetailsActivity, and key2 comes from the file name: class-10-maths.pdf
        // gives Class 10 Maths, with hyphens turned into spaces and each word capitalised.
        String doc = "https://firebasestorage.googleapis.com/v0/b/app/o/class-10-maths.pdf?alt=media";
        intent = follow(activity, doc);
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(doc, intent.getStringExtra("key1"));
        assertEquals("Class 10 Maths", intent.getStringExtra("key2"));

        // %zz is not a valid percent escape, so the name can't be decoded and key2 falls back to
        // Document.
        intent = follow(activity, "https://example.com/bad%zz.pdf");
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Document", intent.getStringExtra("key2"));

        // Any other link goes to the paired viewer as key1, with no key2.
        intent = follow(activity, "https://example.com/next");
        assertEquals(other.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/next", intent.getStringExtra("key1"));
        assertFalse(intent.hasExtra("key2"));
    }

    @Test
    public void adPacingStaysWithinTheRangeString() throws Exception {
        AppCompatActivity activity = start(PAGE).get();
        Set<Integer> seen = new HashSet<>();
        // With 200 draws every value in range almost surely shows up; the set must be exactly 2, 3
        // and 4, so no draw may fall outside the range, and pickRandomInRange must be public for
        // getMethod to find it.
        for (int i = 0; i < 200; i++) {
            seen.add((Integer) viewer.getMethod("pickRandomInRange").invoke(activity));
        }
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 4)), seen);
    }
}
