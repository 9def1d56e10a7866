/*
 * Connects the main activity to the playback service. On connect it unwraps the local binder,
 * stores the service and a bound flag on the activity, and passes the service to the player
 * fragment if that fragment already exists.
 */
package com.calvetix.musicplayer.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calvetix.musicplayer.service.PlaybackService;

class PlaybackConnection implements ServiceConnection {
    final MainActivity mainActivity;

    PlaybackConnection(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mainActivity.playbackService = ((PlaybackService.LocalBinder) iBinder).getService();
        mainActivity.serviceBound = true;
        // If the fragment is still null at this point, this callback does not pass the service to
        // it.
        if (mainActivity.playerFragment != null) {
            mainActivity.playerFragment.setPlaybackService(mainActivity.playbackService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared here; the service reference stored on the activity is left in
        // place.
        mainActivity.serviceBound = false;
    }
}
