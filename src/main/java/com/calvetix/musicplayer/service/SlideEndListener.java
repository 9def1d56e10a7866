package com.calvetix.musicplayer.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Removes the overlay once it has slid out of the screen.
 */
class SlideEndListener extends AnimatorListenerAdapter {
    final LockService service;

    SlideEndListener(LockService service) {
        this.service = service;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        service.detachLockScreenView();
    }
}
