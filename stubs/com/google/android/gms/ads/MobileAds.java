/*
 * Stand-in for the ads SDK (play-services-ads), which is not served whole here: only the members
 * that the activities call. No ad server exists here, so every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    /** There is no ad service to start, so no status is reported. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {}
}
