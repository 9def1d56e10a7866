/*
 * Shows the song options as a plain item list and maps the tapped position to one Callback method.
 * The dialog's cancel and dismiss events are passed on to the callback as well. title and callback
 * are set only through create.
 */
package com.calvetix.musicplayer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mednewapp.mp3.playermusic.R;

/**
 * Options of one song, titled with its name; each item calls the Callback member of that name.
 */
public class SongOptionsDialog extends DialogFragment {
    private String title;
    private Callback callback;

    public interface Callback {
        void renameCurrentSong();

        void deleteCurrentSong();

        void setAsRingtone();

        void showSongInfo();

        void addToPlaylist();

        void shareSong();

        void openRingdroidEditor();

        void onCancelled();

        void onDismissed();
    }

    /**
     * The song list always passes true and every option is offered.
     */
    public static SongOptionsDialog create(String title, boolean full, Callback callback) {
        SongOptionsDialog dialog = new SongOptionsDialog();
        dialog.title = title;
        dialog.callback = callback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(title)
                .setItems(R.array.song_options, (dialog, which) -> {
                    // which is the row's position in R.array.song_options, so the case order must
                    // follow that array's order of items.
                    switch (which) {
                        case 0:
                            callback.renameCurrentSong();
                            break;
                        case 1:
                            callback.deleteCurrentSong();
                            break;
                        case 2:
                            callback.setAsRingtone();
                            break;
                        case 3:
                            callback.showSongInfo();
                            break;
                        case 4:
                            callback.addToPlaylist();
                            break;
                        case 5:
                            callback.shareSong();
                            break;
                        // Every position from 6 up lands here.
                        default:
                            callback.openRingdroidEditor();
                    }
                }).create();
    }

    /**
     * Back or a touch outside cancels the dialog, and the framework then also dismisses it, so the
     * callback gets onCancelled followed by onDismissed.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onCancelled();
    }

    /**
     * Also runs after an item tap closes the dialog, so each chosen option is followed by
     * onDismissed.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.onDismissed();
    }
}
