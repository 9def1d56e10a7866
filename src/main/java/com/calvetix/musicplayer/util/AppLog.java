/*
 * Writes debug-level log lines, under the caller's tag or one shared app tag.
 */
package com.calvetix.musicplayer.util;

import android.util.Log;

public class AppLog {
    private static final String TAG = "MusicPlayer";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }
}
