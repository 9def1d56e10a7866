/*
 * When its ad fails to load while the splash screen's loaded-ad count is below 3, this listener
 * raises the count to 3 and moves on to the main screen.
 */
package com.calvetix.musicplayer.activity;

import com.google.android.gms.ads.AdListener;

class SplashFallbackAdListener extends AdListener {
    final SplashActivity splashActivity;

    SplashFallbackAdListener(SplashActivity splashActivity) {
        super();
        this.splashActivity = splashActivity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (splashActivity.loadedAdCount < 3) {
            splashActivity.loadedAdCount = 3;
            splashActivity.goToMain();
        }
    }
}
