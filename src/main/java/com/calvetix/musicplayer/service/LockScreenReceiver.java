package com.calvetix.musicplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockService for two broadcasts: the screen going off opens the overlay (the service
 * runs only while the lock screen is enabled), and TIME_TICK refreshes the clock once a minute.
 */
class LockScreenReceiver extends BroadcastReceiver {
    final LockService service;

    LockScreenReceiver(LockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent open = new Intent(context, LockService.class);
            open.setAction(LockService.ACTION_OPEN_LOCK_SCREEN);
            context.startService(open);
        } else {
            new LockClockUpdater(service).run();
        }
    }
}
