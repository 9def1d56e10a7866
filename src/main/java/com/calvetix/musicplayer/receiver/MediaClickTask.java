/*
 * Runs half a second after the first headset-hook press of a burst. One press toggles play and
 * pause according to PlayerState.paused, and two or more skip to the next track. It then clears
 * both counters on MediaButtonIntentReceiver so the next press starts a new burst.
 */
package com.calvetix.musicplayer.receiver;

import android.content.Context;

import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.util.AppLog;
import com.calvetix.musicplayer.util.PlayerState;

class MediaClickTask implements Runnable {
    final MediaButtonIntentReceiver receiver;
    final Context context;

    MediaClickTask(MediaButtonIntentReceiver mediaButtonIntentReceiver, Context context) {
        this.receiver = mediaButtonIntentReceiver;
        this.context = context;
    }

    @Override
    public void run() {
        // With a count of zero neither branch fires, but the reset below still runs.
        if (MediaButtonIntentReceiver.pendingClickCount == 1) {
            AppLog.log("MediaSessionCompat", "single click");
            if (PlayerState.paused) {
                PlaybackActions.play(context);
            } else {
                PlaybackActions.pause(context);
            }
        }
        if (MediaButtonIntentReceiver.pendingClickCount >= 2) {
            AppLog.log("MediaSessionCompat", "double click");
            PlaybackActions.next(context);
        }
        MediaButtonIntentReceiver.clickCount = 0;
        MediaButtonIntentReceiver.pendingClickCount = 0;
    }
}
