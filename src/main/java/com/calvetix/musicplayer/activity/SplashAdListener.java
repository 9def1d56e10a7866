package com.calvetix.musicplayer.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Whether the ad fails to load or onAdClosed() fires, the splash marks the ad ready and moves on to the
 * main screen.
 */
class SplashAdListener extends AdListener {
    final SplashActivity splashActivity;

    SplashAdListener(SplashActivity splashActivity) {
        super();
        this.splashActivity = splashActivity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        splashActivity.adReady = true;
        splashActivity.goToMain();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        splashActivity.adReady = true;
        splashActivity.goToMain();
    }
}
