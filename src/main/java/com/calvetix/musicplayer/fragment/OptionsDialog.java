/*
 * Shows a list dialog built from the string array in items and forwards the tapped index to
 * listener. Indexes 0 to 2 call play, add to queue and add to playlist; 3 calls renamePlaylist;
 * any higher index calls deletePlaylist. The listener is set only through newInstance and kept in
 * a field.
 */
package com.calvetix.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mednewapp.mp3.playermusic.R;

/**
 * Options of an album or artist: play all, add to queue, add to playlist. PlaylistOptionsDialog
 * adds rename and delete, the 4th and 5th items.
 */
public class OptionsDialog extends DialogFragment {
    OnOptionSelectedListener listener;
    /**
     * Package-visible, so a subclass can swap the array before onCreateDialog reads it.
     */
    int items = R.array.list_options;

    public interface OnOptionSelectedListener {
        void onPlaySelected();

        void onAddToQueueSelected();

        void onAddToPlaylistSelected();

        /**
         * Empty defaults let album and artist listeners implement only the first three methods.
         */
        default void onRenameSelected() {
        }

        default void onDeleteSelected() {
        }

        default void renamePlaylist() {
        }

        default void deletePlaylist() {
        }
    }

    public static OptionsDialog newInstance(OnOptionSelectedListener listener) {
        OptionsDialog dialog = new OptionsDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setItems(items, (dialog, which) -> {
            // which is the tapped item's index in the items array.
            switch (which) {
                case 0:
                    listener.onPlaySelected();
                    break;
                case 1:
                    listener.onAddToQueueSelected();
                    break;
                case 2:
                    listener.onAddToPlaylistSelected();
                    break;
                case 3:
                    listener.renamePlaylist();
                    break;
                default:
                    listener.deletePlaylist();
            }
        }).create();
    }
}
