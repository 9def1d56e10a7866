package com.calvetix.musicplayer.fragment;

import com.mednewapp.mp3.playermusic.R;

/**
 * Options of a playlist: play, add to queue, add to playlist, and with editable also rename and
 * delete.
 */
public class PlaylistOptionsDialog extends OptionsDialog {

    public static PlaylistOptionsDialog create(boolean editable, OnOptionSelectedListener listener) {
        PlaylistOptionsDialog dialog = new PlaylistOptionsDialog();
        dialog.listener = listener;
        dialog.items = editable ? R.array.playlist_options : R.array.list_options;
        return dialog;
    }
}
