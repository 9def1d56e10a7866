package com.calvetix.musicplayer.service;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the whole overlay: it takes every touch that the controls and the dragged
 * foreground leave, so none reaches what lies under the lock screen.
 */
class LockTouchListener implements View.OnTouchListener {
    final LockService service;

    LockTouchListener(LockService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
