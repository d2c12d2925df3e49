/*
 * Stand-in for the ads SDK (play-services-ads), which is not served whole here: only the members
 * that the activities call. No ad server exists here, so every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** The height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT = 50;

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp; the SDK adapts it to the width.
        return new AdSize(width, BANNER_HEIGHT);
    }
}
