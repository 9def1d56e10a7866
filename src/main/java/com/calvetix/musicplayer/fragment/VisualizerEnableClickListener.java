/*
 * On click, asks through Dexter for the record-audio permission on behalf of its
 * VisualizerFragment. RecordPermissionListener receives the outcome and reaches the fragment
 * through the fragment field.
 */
package com.calvetix.musicplayer.fragment;

import android.Manifest;
import android.view.View;

import com.karumi.dexter.Dexter;

class VisualizerEnableClickListener implements View.OnClickListener {

    final VisualizerFragment fragment;

    VisualizerEnableClickListener(VisualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dexter.withActivity(fragment.requireActivity())
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new RecordPermissionListener(this))
                .check();
    }
}
