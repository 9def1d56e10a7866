package com.calvetix.musicplayer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives PlaybackService's messages on the main thread: 1 when the song changed, 2 when play or
 * pause changed.
 */
class LockMessageHandler extends Handler {
    final LockService service;

    LockMessageHandler(LockService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                service.updateSongInfo();
                break;
            case 2:
                service.updatePlayPauseIcon();
                break;
        }
    }
}
