/*
 * Offers the device's playlists as a list plus a name field. A tap on a row appends the song to
 * that playlist through MusicUtils.addMember and closes the dialog, while the Create button hands
 * a typed name to the Callback. The playlists are read once, when the dialog is built, and that
 * same list feeds both the rows and the name check, so positions and matches refer to that
 * snapshot. songId and callback are set only by create, so dialogs must be made through it.
 */
package com.calvetix.musicplayer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.adapter.PlaylistAdapter;
import com.calvetix.musicplayer.model.Playlist;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.ToastUtils;

import java.util.List;

/**
 * Adds one song to a playlist: a tap on an existing playlist adds it there; a typed name makes a
 * new playlist through the callback, or asks it to replace the playlist of that name.
 */
public class PlaylistDialog extends DialogFragment {
    private long songId;
    private Callback callback;

    public interface Callback {
        void createPlaylist(String name, long songId);

        void replacePlaylist(long playlistId, String name, long songId);
    }

    public static PlaylistDialog create(long songId, Callback callback) {
        PlaylistDialog dialog = new PlaylistDialog();
        dialog.songId = songId;
        dialog.callback = callback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<Playlist> playlists = MusicUtils.getPlaylists(requireActivity());
        View view = View.inflate(requireActivity(), R.layout.dialog_playlist, null);
        EditText nameText = view.findViewById(R.id.edit_playlist_name);
        RecyclerView recyclerView = view.findViewById(R.id.rv_playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The position indexes the same list given to the adapter, so position 2 picks the third
        // playlist of the snapshot.
        recyclerView.setAdapter(new PlaylistAdapter(requireActivity(), playlists, PlaylistAdapter.MODE_TITLE_ONLY, position -> {
            addSong(playlists.get(position));
            dismiss();
        }));
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.add_to_playlist).setView(view)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    String name = nameText.getText().toString();
                    if (name.isEmpty()) {
                        ToastUtils.show(requireActivity(), R.string.msg_song_title_empty, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Names are compared exactly, case included: with a playlist "Rock", typing
                    // "Rock" asks the callback to replace it, while "rock" creates a new one. The
                    // first match wins.
                    for (Playlist playlist : playlists) {
                        if (playlist.getName().equals(name)) {
                            callback.replacePlaylist(playlist.getId(), name, songId);
                            return;
                        }
                    }
                    callback.createPlaylist(name, songId);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Appends the song after the playlist's last one.
     */
    private void addSong(Playlist playlist) {
        // The song count read with the playlist is the insert position, so in a playlist of 4
        // songs the new one goes in at 4.
        MusicUtils.addMember(requireActivity().getContentResolver(), playlist.getId(), songId, playlist.getNumberOfSongs());
        ToastUtils.show(requireActivity(), R.string.added_to_playlist, Toast.LENGTH_SHORT);
    }
}
