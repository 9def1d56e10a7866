package com.calvetix.musicplayer.visualizer;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands PlaybackService's captures to the visualizer screen's view and the lock screen's view.
 */
public class VisualizerManager {

    private static VisualizerManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Visualizer fullVisualizer;
    private Visualizer miniVisualizer;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    /** The visualizer screen's view; null when there is none. */
    public void setVisualizer(Visualizer visualizer) {
        fullVisualizer = visualizer;
    }

    /** The lock screen's view, which takes data at once. */
    public void attach(Visualizer visualizer) {
        miniVisualizer = visualizer;
        visualizer.start();
    }

    /** Called on the capture thread; the views are fed and redrawn on the main thread. */
    public void update(final byte[] waveform) {
        mainHandler.post(() -> {
            if (fullVisualizer != null) {
                fullVisualizer.update(waveform);
            }
            if (miniVisualizer != null) {
                miniVisualizer.update(waveform);
            }
        });
    }
}
