package com.google.android.gms.ads.formats;

/** Stand-in for the Google Mobile Ads unified native ad: the assets the list adapters show. */
public abstract class UnifiedNativeAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
