/*
 * Stand-in for the ads SDK (play-services-ads), which is not served whole here: only the members
 * that the activities call. No ad server exists here, so every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
