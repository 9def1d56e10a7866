package com.calvetix.musicplayer.visualizer;

/**
 * A view that draws the audio that PlaybackService captures, fed through VisualizerManager.
 */
public interface Visualizer {
    /** Begins accepting data; update does nothing before this. */
    void start();

    /** One waveform capture: unsigned 8-bit samples, 128 is silence. */
    void update(byte[] waveform);
}
