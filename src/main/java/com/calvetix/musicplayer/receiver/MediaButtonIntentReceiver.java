/*
 * Reads headset-hook presses from media-button broadcasts as single or multiple clicks. The first
 * press of a burst posts a MediaClickTask for half a second later. Later presses in that window
 * only raise the shared counters, which that task reads and resets. Every media-button broadcast
 * reaching the receiver is aborted.
 */
package com.calvetix.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.calvetix.musicplayer.util.AppLog;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Static so that presses arriving in separate receiver instances add up. Only clickCount
     * decides whether to schedule.
     */
    static int clickCount = 0;
    static int pendingClickCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        int action = event.getAction();
        Handler handler = new Handler();
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (action == KeyEvent.ACTION_DOWN) {
                clickCount += 1;
                pendingClickCount += 1;
                MediaClickTask task = new MediaClickTask(this, context);
                if (clickCount == 1) {
                    AppLog.log("MediaSessionCompat", "getKeyCode: " + event.getKeyCode());
                    handler.postDelayed(task, 500);
                }
            }
        }
        this.abortBroadcast();
    }
}
