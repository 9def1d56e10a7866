package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad library's native ad cache: the live list of loaded native ads. Ads never
 * fill here, so the list stays empty.
 */
public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }
}
