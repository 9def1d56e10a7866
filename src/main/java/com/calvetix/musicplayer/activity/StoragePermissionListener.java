/*
 * Handles the result of the splash screen's storage permission request. When every permission is
 * granted, it starts the splash initialisation task on the thread pool. Otherwise it shows a
 * permission dialog whose button closes the splash screen.
 */
package com.calvetix.musicplayer.activity;

import android.os.AsyncTask;

import com.bsoft.core.PermissionDialog;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

class StoragePermissionListener implements MultiplePermissionsListener {
    final SplashActivity splashActivity;

    StoragePermissionListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // The request continues at once with no custom rationale, so the system prompt appears
        // without an explanation first.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            new SplashActivity.InitTask(splashActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Request code 1111 is handed to the dialog unchanged. The dialog's click handler
            // cancels the dialog and then finishes the splash activity.
            PermissionDialog.show(splashActivity, 1111, (dialog, which) -> {
                dialog.cancel();
                splashActivity.finish();
            });
        }
    }
}
