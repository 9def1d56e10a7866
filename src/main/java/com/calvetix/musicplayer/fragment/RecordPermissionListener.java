/*
 * Handles the outcome of the record-audio permission request made by
 * VisualizerEnableClickListener. A grant starts the visualizer on that listener's fragment. A
 * permanent denial calls PermissionHelper.showSettingsDialog with an empty click handler.
 */
package com.calvetix.musicplayer.fragment;

import com.bsoft.core.PermissionHelper;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

class RecordPermissionListener extends BasePermissionListener {

    final VisualizerEnableClickListener owner;

    RecordPermissionListener(VisualizerEnableClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        super.onPermissionDenied(response);
        // Only a permanent denial shows the dialog; an ordinary denial does nothing beyond the
        // base class.
        if (response.isPermanentlyDenied()) {
            PermissionHelper.showSettingsDialog(owner.fragment.requireActivity(), 32, (dialog, which) -> {
            });
        }
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        super.onPermissionGranted(response);
        owner.fragment.startVisualizer();
    }
}
