/*
 * Turns seek bar moves into step-by-step changes of the music stream volume. Each change in
 * progress is replayed as that many single raise or lower steps through AudioManager.
 * lastProgress, seeded with the starting volume, is the position the stream is taken to match.
 */
package com.calvetix.musicplayer.fragment;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeDialog owner;
    final int initialVolume;
    final AudioManager audioManager;

    int lastProgress;

    VolumeSeekBarListener(VolumeDialog owner, int initialVolume, AudioManager audioManager) {
        this.owner = owner;
        this.initialVolume = initialVolume;
        this.audioManager = audioManager;

        this.lastProgress = this.initialVolume;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // From 5 to 8 sends three raises, from 8 to 6 sends two lowers, and an equal value sends
        // none. Every step carries the flag that removes its sound and vibration.
        if (progress > this.lastProgress) {
            for (int i = 0; i < progress - this.lastProgress; i++) {
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } else {
            for (int i = 0; i < this.lastProgress - progress; i++) {
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }

        // Stored after the steps, so the next change is measured from this position.
        this.lastProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
