package com.calvetix.musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The lock screen's small visualizer: 32 bars, each as tall as its sample is loud.
 */
public class VisualizerMiniView extends VisualizerFullView {

    private static final int BARS = 32;

    public VisualizerMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveform == null) {
            return;
        }
        float barWidth = getWidth() / (float) BARS;
        for (int bar = 0; bar < BARS && bar < waveform.length; bar++) {
            // Distance from the middle line (silence) is loudness.
            float top = Math.abs(sampleY(bar * waveform.length / BARS) - getHeight() / 2f);
            canvas.drawRect(bar * barWidth, getHeight() / 2f - top, (bar + 0.8f) * barWidth,
                    getHeight() / 2f + top, paint);
        }
    }
}
