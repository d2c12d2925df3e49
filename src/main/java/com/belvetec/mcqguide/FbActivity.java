/*
 * Shows a web page from the key1 intent extra in an in-app WebView, with an adaptive AdMob banner
 * in contentFrame, an interstitial loaded in the background and a rewarded ad preloaded. onCreate
 * sets up the ads and the WebView, then hands the URL to checkConnectionAndLoad. That method loads
 * the page only when Wi-Fi or cellular transport is active, and otherwise shows a retry dialog.
 * Every link tapped in the page goes through openLink, which opens it externally, in
 * DetailsActivity or in a new WebActivity.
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

public class FbActivity extends AppCompatActivity {
    public WebView webView;
    public String[] allowedPrefixes;
    public RewardedAd rewardedAd;
    public int retryCount = 0;
    public LottieAnimationView loadingAnimation;
    public AlertDialog noInternetDialog;
    public boolean adShown = false;

    public int randomAdIndex;
    /**
     * Holds the most recently loaded interstitial; each dismissal starts a reload that replaces
     * it.
     */
    public InterstitialAd interstitialAd;
    // Frame for the banner ad
    public FrameLayout contentFrame;
    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        loadingAnimation = findViewById(R.id.loadingAnimation);
        contentFrame = findViewById(R.id.contentFrame);

        webView = findViewById(R.id.webview);

        // Each entry is trimmed when openLink matches it, so spaces around the resource values do
        // not matter.
        allowedPrefixes = getResources().getStringArray(R.array.allowed_prefixes);
        randomAdIndex = pickRandomInRange();

        // Initialize AdMob
        MobileAds.initialize(this, initializationStatus -> {});

// Banner ad
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Anchored adaptive banners take their width in dp: 1080 px at density 3.0 gives 360 dp,
        // and the int cast drops any fraction.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) widthDp);
        adView.setAdSize(adSize);

// Put banner INSIDE contentFrame
        contentFrame.addView(adView);

// Then load
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Load interstitial
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // Loads one interstitial. On success it is stored and given a callback: when the ad is
        // dismissed, the callback swaps the WebView out for contentFrame and requests the next
        // interstitial.
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (webView != null) {
                                    webView.setVisibility(View.GONE);
                                    contentFrame.setVisibility(View.VISIBLE);
                                }

                                retryCount = 0;

                                // FbActivity.this is needed because a bare this here would be the
                                // anonymous callback, not a Context.
                                InterstitialAd.load(FbActivity.this, getString(R.string.interstitial_ad_unit_id),
                                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                            @Override
                                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                                interstitialAd = ad;
                                            }

                                            @Override
                                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                // If the reload fails, the loading animation is
                                                // hidden 500 ms later and adShown is raised.
                                                new Handler(getMainLooper()).postDelayed(() -> loadingAnimation.setVisibility(View.GONE), 500);
                                                adShown = true;
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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
                // Returning true stops the WebView from navigating by itself, so a tapped link
                // never loads here; each one is handed to openLink instead.
                openLink(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 800 ms delay keeps the animation up briefly after the page reports finished;
                // the page is then revealed and the animation hidden in the same step.
                loadingAnimation.postDelayed(() -> {
                    webView.setVisibility(View.VISIBLE);
                    loadingAnimation.setVisibility(View.GONE);
                    retryCount = 0;
                }, 800);
            }
        });

        // WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        // Consuming every long click and clearing the context menu listener stops text selection
        // and the long-press menu on the page.
        webView.setOnLongClickListener(v -> true);
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnCreateContextMenuListener(null);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Loading...");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String pageUrl = getIntent().getStringExtra("key1");
        if (pageUrl != null) {
            checkConnectionAndLoad(pageUrl);
        } else {
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("Not Found");
        }
    }

    /**
     * Loads pageUrl when the active network has Wi-Fi or cellular transport. Otherwise it titles
     * the bar No Internet and shows a non-cancelable dialog whose retry button calls this method
     * again.
     */
    public final void checkConnectionAndLoad(String pageUrl) {
        // A dialog left over from an earlier failed check is dismissed first, so retries never
        // stack dialogs.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = (network != null) ? cm.getNetworkCapabilities(network) : null;

            // No active network, null capabilities or any other transport alone, such as Ethernet,
            // fails this test and leads to the dialog.
            if (caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                webView.clearCache(true);
                webView.loadUrl(pageUrl);
                return;
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("No Internet");
        }

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(FbActivity.this);
        View dialogView = LayoutInflater.from(FbActivity.this).inflate(R.layout.no_internet_dialog, null);

        alertDialogBuilder.setView(dialogView);
        // Each failed check creates a new dialog, and this field keeps only the latest one, which
        // is the one dismissed by the next check, in onStop and in onDestroy.
        noInternetDialog = alertDialogBuilder.create();
        // Not cancelable, so back presses and outside taps leave it open; it closes only through
        // retry or the dismiss calls in this class.
        noInternetDialog.setCancelable(false);

        View retryButton = dialogView.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(v -> checkConnectionAndLoad(pageUrl));

        noInternetDialog.show();
    }

    /**
     * Routes a tapped URL; the first match wins: the openexternal: scheme, then allowedPrefixes,
     * then an in-app activity chosen by address.
     */
    public final void openLink(String url) {

        if (url.startsWith("openexternal:")) {
            Intent normalIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url.replace("openexternal:", "")));
            startActivity(normalIntent);
            return;
        }

        for (String prefix : allowedPrefixes) {
            // A prefix matches anywhere in the URL, not only at its start; an entry that trims to
            // empty matches every URL.
            if (url.contains(prefix.trim()) || url.startsWith(prefix.trim())) {
                Intent normalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(normalIntent);
                return;
            }
        }


        // Decide target
        Class<?> target;

        // Addresses ending in .pdf or containing firebasestorage go to DetailsActivity; everything
        // else opens in a new WebActivity, whose own non-PDF links come back to this class.
        if (url.endsWith(".pdf") || url.contains("firebasestorage")) {
            target = DetailsActivity.class;
        } else {
            target = WebActivity.class;
        }

        // Create intent
        Intent in = new Intent(this, target);
        in.putExtra("key1", url);

        // Add title for DetailsActivity
        if (target == DetailsActivity.class) {
            String title = "Document";
            try {
                // The title is built from the last path segment: .../files/unit-2-notes.pdf gives
                // unit-2-notes.pdf, then unit 2 notes, then Unit 2 Notes.
                String name = url.substring(url.lastIndexOf('/') + 1);
                // URLDecoder turns %20 and + into spaces; a malformed % escape throws, and the
                // catch leaves the title as Document.
                title = URLDecoder.decode(name, StandardCharsets.UTF_8.name());

                int idx = title.indexOf('?');
                if (idx != -1) title = title.substring(0, idx);

                title = title.replace(".pdf", "").replace("-", " ");

                StringBuilder sb = new StringBuilder();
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
     * Each call requests a rewarded ad and stores it in rewardedAd, or sets the field to null when
     * loading fails.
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
     * Reads the range string as min,max, such as 3,7, and returns a uniform value from min to max
     * inclusive.
     */
    public final int pickRandomInRange() {
        String rangeStr = getString(R.string.range);
        String[] parts = rangeStr.split(",");
        int min = 2, max = 4;
        try {
            if (parts.length == 2) {
                min = Integer.parseInt(parts[0].trim());
                max = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException ignored) {}
        // nextInt(max - min + 1) gives 0 to max - min, so the defaults give nextInt(3) + 2, which
        // is 2, 3 or 4.
        return new Random().nextInt(max - min + 1) + min;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
        super.onStop();
    }
}
