/*
 * Shows a full-screen audio visualizer once the record-audio permission is held. With the
 * permission, onViewCreated hides the enable layout and attaches the view to the shared
 * VisualizerManager. Without it, the layout stays shown and its button goes to
 * VisualizerEnableClickListener, whose permission callback later calls startVisualizer. The
 * manager's reference is cleared again in onDestroyView.
 */
package com.calvetix.musicplayer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.visualizer.VisualizerFullView;
import com.calvetix.musicplayer.visualizer.Visualizer;
import com.calvetix.musicplayer.visualizer.VisualizerManager;

public class VisualizerFragment extends Fragment {

    private VisualizerFullView visualizerView;
    private Visualizer visualizer;
    private View enableLayout;
    /**
     * Guards startVisualizer so the service action is sent and the view attached at most once per
     * instance; the already-granted path in onViewCreated attaches without setting it.
     */
    private boolean started = false;

    /**
     * Below Android M permissions are granted at install, so this returns true. Otherwise it
     * returns false at the first permission not granted.
     */
    private boolean hasPermissions(@NonNull Context context, @NonNull @Size(min = 1) String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visuslizer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        visualizerView = view.findViewById(R.id.visualizer_full_view);
        // The same view object, held as a Visualizer for the manager and the start call.
        visualizer = visualizerView;
        enableLayout = view.findViewById(R.id.layout_enable_visualizer);
        if (hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
            view.findViewById(R.id.layout_enable_visualizer).setVisibility(View.GONE);
            attachVisualizer();
        } else {
            view.findViewById(R.id.layout_enable_visualizer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.visualizer_full_view).setVisibility(View.GONE);
            view.findViewById(R.id.btn_enable_visualizer).setOnClickListener(new VisualizerEnableClickListener(this));
        }
    }

    @Override
    public void onDestroyView() {
        // The view is gone, so VisualizerManager stops feeding and holding it.
        VisualizerManager.getInstance().setVisualizer(null);
        super.onDestroyView();
    }

    /**
     * Called from RecordPermissionListener after the grant. It swaps the enable layout for the
     * view, sends action_enable_visualizer to PlaybackService, then attaches.
     */
    void startVisualizer() {
        if (!started) {
            visualizerView.setVisibility(View.VISIBLE);
            enableLayout.setVisibility(View.GONE);
            Intent intent = new Intent(requireContext(), PlaybackService.class);
            intent.setAction("action_enable_visualizer");
            requireContext().startService(intent);
            attachVisualizer();
            started = true;
        }
    }

    /**
     * Registers the view with the singleton manager before starting it; a null visualizer is still
     * passed to the manager but not started.
     */
    void attachVisualizer() {
        VisualizerManager.getInstance().setVisualizer(visualizer);

        if (visualizer != null) {
            visualizer.start();
        }
    }
}
