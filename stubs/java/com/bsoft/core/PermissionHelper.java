package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the ad library's permission helper: a dialog whose button opens the app's system
 * settings, where a permission denied for good can be granted, and runs the caller's listener.
 */
public class PermissionHelper {
    public static void showSettingsDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("The permission was denied. Grant it in the app's settings.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())), requestCode);
                    listener.onClick(dialog, which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
