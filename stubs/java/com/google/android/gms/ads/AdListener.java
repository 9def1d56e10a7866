package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (ad services are not rebuilt here). Ads never fill,
 * so only onAdFailedToLoad is ever called.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
