/*
 * Keeps the latest waveform capture once started and draws it as a stroked line spanning the view.
 * update stores the array and invalidates; onDraw turns each sample into a point.
 */
package com.calvetix.musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform it was fed as a line across the view.
 */
public class VisualizerFullView extends View implements Visualizer {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    byte[] waveform;
    private boolean started = false;

    public VisualizerFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void update(byte[] waveform) {
        // Captures that arrive before start are dropped, so nothing draws until start is called.
        if (started) {
            this.waveform = waveform;
            invalidate();
        }
    }

    /** Height of sample i, from 0 (top) to the view's height. */
    final float sampleY(int i) {
        // Masking reads the byte as unsigned, so on a 510-pixel-high view sample 128 lands at y
        // 256.
        return getHeight() * (waveform[i] & 0xFF) / 255f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || waveform.length < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(0, sampleY(0));
        for (int i = 1; i < waveform.length; i++) {
            // Dividing by length - 1 puts the last sample exactly on the right edge.
            path.lineTo(getWidth() * i / (waveform.length - 1f), sampleY(i));
        }
        canvas.drawPath(path, paint);
    }
}
