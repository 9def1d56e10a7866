/*
 * Shows a toast right away, from either a ready string or a string resource id, for the given
 * duration.
 */
package com.calvetix.musicplayer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
