/*
 * Displays a web page whose URL comes in the key1 extra, inside a WebView framed by an adaptive
 * banner, with an interstitial loaded in the background and a rewarded ad preloaded. A
 * connectivity check runs before loading; without Wi-Fi or cellular transport it shows a retry
 * dialog instead. Links tapped in the page never load in place: openLink sends them outside, to
 * DetailsActivity for documents, or to a new FbActivity. The ad callbacks and the page-finish
 * callback share the loading animation, the view visibility and a few status fields.
 */
package com.belvetec.mcqguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class WebActivity extends AppCompatActivity {
    public WebView webView;
    public String[] allowedPrefixes;
    public RewardedAd rewardedAd;
    /**
     * Reset to 0 when a page finishes and when an interstitial is dismissed.
     */
    public int retryCount = 0;
    public LottieAnimationView loadingAnimation;
    public AlertDialog noInternetDialog;
    /**
     * Turns true only when an interstitial load fails, either the first one or a reload.
     */
    public boolean adShown = false;

    /**
     * One value per onCreate, drawn by pickRandomInRange from the range resource.
     */
    public int randomAdIndex;
    public InterstitialAd interstitialAd;

    // Frame for the banner ad
    public FrameLayout contentFrame;
    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        loadingAnimation = findViewById(R.id.loadingAnimation);
        contentFrame = findViewById(R.id.contentFrame); // FrameLayout in XML

        webView = findViewById(R.id.webview);
        allowedPrefixes = getResources().getStringArray(R.array.allowed_prefixes);
        randomAdIndex = pickRandomInRange();

        // Initialize AdMob
        MobileAds.initialize(this, initializationStatus -> {});

// Banner ad
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels over density gives dp: a 720 px wide screen at density 2.0 yields 360 dp for the
        // banner.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) widthDp);
        adView.setAdSize(adSize);

// Put banner INSIDE contentFrame
        contentFrame.addView(adView);

// Then load
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Load interstitial ad
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // The first interstitial request; its success path installs the full-screen callback that
        // drives every later reload.
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After the ad closes, the page is hidden and the banner frame is
                                // shown.
                                if (webView != null) {
                                    webView.setVisibility(View.GONE);
                                    contentFrame.setVisibility(View.VISIBLE);
                                }

                                // Reset before the next interstitial is requested.
                                retryCount = 0;
                                // Load next interstitial
                                InterstitialAd.load(WebActivity.this, getString(R.string.interstitial_ad_unit_id),
                                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }

                                            @Override
                                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                new Handler(getMainLooper()).postDelayed(() -> loadingAnimation.setVisibility(View.GONE), 500);
                                                adShown = true;
                                            }
                                        });
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The field is cleared as soon as the ad is on screen, so a shown
                                // ad is not held; only the reload after dismissal fills it again.
                                interstitialAd = null;

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed first load still hides the loading animation, half a second
                        // later, and sets adShown.
                        new Handler(getMainLooper()).postDelayed(() -> loadingAnimation.setVisibility(View.GONE), 500);
                        adShown = true;
                    }
                });

        // Load rewarded ad
        loadRewardedAd();

        // WebView client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Navigation is always cancelled here, so every tapped link is routed by openLink
                // rather than loaded in this WebView.
                openLink(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // postDelayed on the animation view runs on the UI thread 800 ms after the finish
                // callback, then shows the page and hides the animation together.
                loadingAnimation.postDelayed(() -> {
                    webView.setVisibility(View.VISIBLE);
                    loadingAnimation.setVisibility(View.GONE);

                    retryCount = 0;
                }, 800);
            }
        });

        // WebView settings
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are enabled, zoom is off, and file and content URL access is
        // denied to pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        // A long-click listener that returns true swallows the press, so no selection handles or
        // context menu appear.
        webView.setOnLongClickListener(v -> true);
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnCreateContextMenuListener(null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Loading...");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing key1 extra leaves the WebView empty and changes the title to Not Found.
        String pageUrl = getIntent().getStringExtra("key1");
        if (pageUrl != null) {
            checkConnectionAndLoad(pageUrl);
        } else {
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("Not Found");
        }
    }
    /**
     * Only a network with Wi-Fi or cellular transport leads to loading; in every other case the
     * title becomes No Internet and a retry dialog appears.
     */
    public final void checkConnectionAndLoad(String pageUrl) {
        // Closes any dialog left from a previous failed check before testing again, so repeated
        // retries show at most one.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = (network != null) ? cm.getNetworkCapabilities(network) : null;

            if (caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                // Passing true clears the disk cache as well as memory, so each load after a
                // passing check is fetched fresh.
                webView.clearCache(true);
                webView.loadUrl(pageUrl);
                return;
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("No Internet");
        }

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(WebActivity.this);
        View dialogView = LayoutInflater.from(WebActivity.this).inflate(R.layout.no_internet_dialog, null);

        alertDialogBuilder.setView(dialogView);
        // A new dialog is made on each failed check, and only the latest is kept here for
        // dismissal by the next check, in onStop and in onDestroy.
        noInternetDialog = alertDialogBuilder.create();
        // The dialog ignores back presses and outside taps; the retry button and the lifecycle
        // dismissals are what close it.
        noInternetDialog.setCancelable(false);

        View retryButton = dialogView.findViewById(R.id.retryButton);
        // Retry calls this method again with the captured pageUrl, which dismisses this dialog and
        // repeats the check.
        retryButton.setOnClickListener(v -> checkConnectionAndLoad(pageUrl));

        noInternetDialog.show();
    }

    /**
     * Decides where a tapped URL opens: external apps for openexternal: links and allowed
     * prefixes, otherwise DetailsActivity or FbActivity.
     */
    public final void openLink(String url) {

        if (url.startsWith("openexternal:")) {
            // String.replace strips every openexternal: occurrence before parsing, and the
            // remaining address is shown with ACTION_VIEW.
            Intent normalIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url.replace("openexternal:", "")));
            startActivity(normalIntent);
            return;
        }

        for (String prefix : allowedPrefixes) {
            // contains already covers a match at the start, so an allowed prefix found anywhere in
            // the URL sends it to an external app.
            if (url.contains(prefix.trim()) || url.startsWith(prefix.trim())) {
                Intent normalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(normalIntent);
                return;
            }
        }


        // Decide target
        Class<?> target;

        // A .pdf ending or firebasestorage anywhere in the address picks DetailsActivity; other
        // links open a new FbActivity.
        if (url.endsWith(".pdf") || url.contains("firebasestorage")) {
            target = DetailsActivity.class;
        } else {
            target = FbActivity.class;
        }

        // Create intent
        Intent in = new Intent(this, target);
        in.putExtra("key1", url);

        // Add title for DetailsActivity
        if (target == DetailsActivity.class) {
            String title = "Document";
            try {
                String name = url.substring(url.lastIndexOf('/') + 1);
                // A malformed percent escape makes decode throw, and the empty catch keeps the
                // title Document.
                title = URLDecoder.decode(name, StandardCharsets.UTF_8.name());

                // A query such as ?alt=media is removed here; because this follows decoding, an
                // encoded %3F cuts the title as well.
                int idx = title.indexOf('?');
                if (idx != -1) title = title.substring(0, idx);

                // Every .pdf and every hyphen is replaced, so chapter-one.pdf becomes chapter one.
                title = title.replace(".pdf", "").replace("-", " ");

                StringBuilder sb = new StringBuilder();
                // Empty pieces from repeated spaces are skipped, and each remaining word gets an
                // upper-case first letter: chapter one becomes Chapter One.
                for (String w : title.split(" ")) {
                    if (!w.isEmpty()) {
                        sb.append(Character.toUpperCase(w.charAt(0)))
                                .append(w.substring(1))
                                .append(" ");
                    }
                }
                title = sb.toString().trim();
            } catch (Exception ignored) {}

            in.putExtra("key2", title);
        }

        // Start the activity
        startActivity(in);
    }

    /**
     * Requests a rewarded ad; the callback stores it, or clears rewardedAd to null if loading
     * fails.
     */
    public final void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this,
                getString(R.string.rewarded_ad_unit_id),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        rewardedAd = null;
                    }
                });
    }

    /**
     * Parses the range resource, such as 1,3, as min and max, and returns a random int in that
     * inclusive range.
     */
    public final int pickRandomInRange() {
        String rangeStr = getString(R.string.range);
        String[] parts = rangeStr.split(",");
        // These defaults stand when the string splits into anything other than two parts, giving 2
        // to 4.
        int min = 2, max = 4;
        try {
            if (parts.length == 2) {
                min = Integer.parseInt(parts[0].trim());
                max = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException ignored) {}
        // With min 1 and max 3 this is nextInt(3) + 1, so 1, 2 or 3.
        return new Random().nextInt(max - min + 1) + min;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this activity and returns to the one below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onDestroy() {
        // A dialog still showing is dismissed before destruction, so its window does not outlive
        // the activity.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        // The dialog is also closed when the activity stops, so it is not left attached while the
        // activity is off screen.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        super.onStop();
    }
}
