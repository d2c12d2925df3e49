/*
 * Stand-in for the ads SDK (play-services-ads), which is not served whole here: only the members
 * that the activities call. No ad server exists here, so every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain View: with no ad to load it stays empty, so its unit and size go unused. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    /**
     * Nothing is requested, unlike the SDK's loadAd.
     */
    public void loadAd(AdRequest request) {}
}
