/*
 * Stand-in for the ads SDK (play-services-ads), which is not served whole here: only the members
 * that the activities call. No ad server exists here, so every load reports onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
