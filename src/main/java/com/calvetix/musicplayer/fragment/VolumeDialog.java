/*
 * Opens a dialog with one seek bar bound to the music stream's volume, read from AudioManager when
 * the dialog is built. Moving the bar is handled by VolumeSeekBarListener, which gets the dialog,
 * the start volume and the manager.
 */
package com.calvetix.musicplayer.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mednewapp.mp3.playermusic.R;

/**
 * A seek bar over the music volume, started at the current volume so that VolumeSeekBarListener
 * counts its steps from there.
 */
public class VolumeDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_volume, null);
        SeekBar seekBar = view.findViewById(R.id.seek_bar_volume);
        // The bar's range is the stream's own steps, so progress is a volume index: with a maximum
        // of 15 and volume 7, the thumb sits at 7 of 15.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(volume);
        seekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, volume, audioManager));
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.volume).setView(view).create();
    }
}
