package com.calvetix.musicplayer.service;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the lock screen's foreground sideways with the finger. On release the service decides
 * between snapping back and sliding out.
 */
class LockDragListener implements View.OnTouchListener {
    final LockService service;
    private float downX;

    LockDragListener(LockService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, since the view moves under the finger.
                downX = event.getRawX() - v.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(event.getRawX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                service.animateSwipe(v.getTranslationX());
                return true;
        }
        return false;
    }
}
