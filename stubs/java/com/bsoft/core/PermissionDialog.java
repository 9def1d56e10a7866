package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the ad library's permission dialog: tells the user that the app can't go on without
 * the permission; its button runs the caller's listener.
 */
public class PermissionDialog {
    public static void show(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This app needs the requested permission to work.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
