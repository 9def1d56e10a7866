/*
 * Hosts a song list. A tap on a row plays it, and a more button opens an options menu to rename,
 * delete, share, set as ringtone, open in RingdroidEditActivity or add the song to a playlist.
 * Playback and list edits go through the shared PlayerState lists and indexes and through
 * PlaybackActions. MainActivity hears of renames and deletions through onSongChanged. The list and
 * adapter are built in onViewCreated, so the public methods that read songs or songAdapter need
 * the view to exist first; only refreshSongs checks for a missing adapter.
 */
package com.calvetix.musicplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.adapter.SongAdapter;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.DialogUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.util.ToastUtils;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.ringdroid.RingdroidEditActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Shows every song in PlayerState.songs, or with a list type the songs of one playlist (3), artist
 * (4) or album (5), and handles the options and playlist dialogs.
 * selectedPosition is the row whose menu was opened last, and every dialog callback below acts on
 * it.
 */
public class SongListFragment extends Fragment implements SongOptionsDialog.Callback, PlaylistDialog.Callback {
    private SongAdapter songAdapter;
    private List<Song> songs;
    /**
     * Starts at 0, so an action fired before any menu was opened works on row 0.
     */
    private int selectedPosition = 0;
    /**
     * Stays 0 when there are no arguments, which selects full-list mode. listId is the playlist,
     * artist or album id passed to MusicUtils and PlaybackActions.
     */
    private int listType;
    private long listId;

    /**
     * Reads the arguments that newInstance(int, String, long) stored, loads songs for that list
     * type, and wires the adapter. A row tap goes to playSong, and the more button records the row
     * before opening SongOptionsDialog with this fragment as its callback.
     */
    private void setupRecyclerView(View rootview) {
        if (getArguments() != null) {
            listType = getArguments().getInt("listType");
            listId = getArguments().getLong("listId");
        }
        // Without a list type this holds the same list object as PlayerState.songs, so removals
        // made through PlayerState.songs in deleteSong also show up here and in the adapter. A
        // detail list learns of them through removeSong.
        songs = listType == 3 ? MusicUtils.getPlaylistSongs(requireActivity(), listId)
                : listType == 4 ? MusicUtils.getSongs(requireActivity(), "artist_id = " + listId)
                : listType == 5 ? MusicUtils.getSongs(requireActivity(), "album_id = " + listId) : PlayerState.songs;
        songAdapter = new SongAdapter(requireActivity(), songs, this::playSong);
        songAdapter.setOnMoreClickListener(position -> {
            // The row must be stored before the dialog shows, because every
            // SongOptionsDialog.Callback method below reads it back.
            selectedPosition = position;
            SongOptionsDialog.create(songs.get(position).getTitle(), true, this).show(requireActivity().getSupportFragmentManager(), null);
        });
        RecyclerView rvSong = rootview.findViewById(R.id.rv_list_songs);
        rvSong.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rvSong.setAdapter(songAdapter);
    }

    private void deleteSong(Song song) {
        File file = new File(song.getPath());
        // Only when the file existed and File.delete succeeded does the song leave the stored
        // preferences and PlayerState. Otherwise nothing changes and a failure toast shows.
        if (file.exists() && file.delete()) {
            PreferenceHelper.removeSong(requireContext(), song.getId());
            // The song is found in the full list by id. Removing it shifts later rows down, so
            // playingIndex drops by one when the removed row came before it: removing row 2 while
            // row 5 plays leaves playingIndex at 4.
            for (int i = 0; i < PlayerState.songs.size(); i++) {
                if (song.getId() == PlayerState.songs.get(i).getId()) {
                    PlayerState.history.remove((Integer) (PlayerState.songs.size() - 1));
                    PlayerState.songs.remove(song);
                    if (i < PlayerState.playingIndex) {
                        PlayerState.playingIndex--;
                    }
                    break;
                }
            }
            // Gone from the playing list too; currentIndex stays on the playing song.
            for (int i = PlayerState.playlist.size() - 1; i >= 0; i--) {
                if (PlayerState.playlist.get(i).equals(song)) {
                    PlayerState.playlist.remove(i);
                    if (i < PlayerState.currentIndex) {
                        PlayerState.currentIndex--;
                    }
                }
            }
            ((MainActivity) requireActivity()).onSongChanged(song, true);
            songAdapter.notifyDataSetChanged();
            ToastUtils.show(requireActivity(), R.string.msg_delete_song_success, Toast.LENGTH_LONG);
        } else {
            ToastUtils.show(requireActivity(), R.string.msg_delete_song_failed, Toast.LENGTH_LONG);
        }
    }


    /**
     * The playing song, matched by playingId, is refused before any dialog opens. The file is
     * touched only after the user confirms.
     */
    private void confirmDeleteSong(Song song) {
        if (PlayerState.playingId == song.getId()) {
            ToastUtils.show(requireActivity(), R.string.msg_delete_playing_song, Toast.LENGTH_SHORT);
            return;
        }
        DialogUtils.showConfirmDialog(requireActivity(), getString(R.string.delete),
                getString(R.string.msg_confirm_delete_song), () -> deleteSong(song));
    }

    /**
     * The new name keeps the old directory and extension. For /music/a/old.mp3 and the name new,
     * the target is /music/a/new.mp3.
     */
    private void renameSong(Song song) {
        DialogUtils.showDialog(requireActivity(), requireContext().getString(R.string.rename),
                requireContext().getString(R.string.msg_song_title_empty), name -> {
                    String songPath = song.getPath();
                    String extension = songPath.substring(songPath.lastIndexOf("."));
                    String newSongPath = songPath.substring(0, songPath.lastIndexOf("/")) + "/" + name + extension;
                    File fileSong = new File(songPath);
                    File file = new File(newSongPath);
                    // An existing file at the target path stops the rename, so renameTo is never
                    // tried onto a file that is already there.
                    if (file.exists()) {
                        ToastUtils.show(getActivity(), R.string.song_available_in_playlist, Toast.LENGTH_SHORT);
                    } else if (fileSong.renameTo(file)) {
                        // Only after renameTo succeeds does the in-memory song change. That same
                        // object is then written to preferences, PlayerState.songs and the playing
                        // list.
                        song.setTitle(name);
                        song.setPath(newSongPath);
                        songAdapter.notifyItemChanged(selectedPosition);
                        PreferenceHelper.updateSong(requireContext(), song);
                        for (int i = 0; i < PlayerState.songs.size(); i++) {
                            if (song.getId() == PlayerState.songs.get(i).getId()) {
                                PlayerState.songs.set(i, song);
                                break;
                            }
                        }
                        // Every entry equal to song is replaced by this updated object, so the
                        // playing list carries the new title and path.
                        Collections.replaceAll(PlayerState.playlist, song, song);
                        ((MainActivity) requireActivity()).onSongChanged(song, false);
                        ToastUtils.show(requireActivity(), R.string.msg_rename_success, Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show(requireActivity(), R.string.msg_rename_failed, Toast.LENGTH_LONG);
                    }
                });
    }

    public static SongListFragment newInstance() {
        return new SongListFragment();
    }

    /**
     * The list of a detail screen; the name is its toolbar's, this list needs only type and id.
     */
    public static SongListFragment newInstance(int listType, String name, long listId) {
        SongListFragment fragment = new SongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", listType);
        bundle.putLong("listId", listId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This list becomes the playing list, then plays shuffled. Only detail lists offer it.
     */
    public void shuffleAll() {
        // The playing list is cleared and refilled in place, keeping the list object that
        // PlayerState holds.
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(songs);
        PlaybackActions.playShuffle(requireActivity(), listId);
    }

    /**
     * The row of this song's id takes its new title and path.
     */
    public void updateSong(Song song) {
        int i = songs.indexOf(song);
        if (i >= 0) {
            songs.set(i, song);
            songAdapter.notifyItemChanged(i);
        }
    }

    /**
     * The row of this song's id goes.
     */
    public void removeSong(Song song) {
        songs.remove(song);
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void renameCurrentSong() {
        Song song = this.songs.get(this.selectedPosition);
        // The song's id is compared with PlayerState.playingId, and only a song that is not
        // playing reaches the name dialog.
        if (song.getId() == PlayerState.playingId) {
            ToastUtils.show(requireContext(), R.string.msg_rename_playing_song, Toast.LENGTH_SHORT);
        } else {
            renameSong(song);
        }
    }

    @Override
    public void deleteCurrentSong() {
        confirmDeleteSong(this.songs.get(this.selectedPosition));
    }

    @Override
    public void setAsRingtone() {
        // From API 23 on, writing a ringtone needs the write-settings permission. Without it, the
        // user is sent to the system screen for this package under request code 259, and
        // onActivityResult finishes the job. Below 23, or with the permission granted, the
        // ringtone is set at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(requireActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.title_need_permissions);
            builder.setMessage(R.string.msg_need_write_setting_permission);
            builder.setPositiveButton(R.string.goto_settings, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireActivity().getPackageName()));
                startActivityForResult(intent, 259);
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else {
            PreferenceHelper.setRingtone(requireActivity(), songs.get(selectedPosition));
        }
    }

    @Override
    public void showSongInfo() {
        Song song = songs.get(selectedPosition);
        String message = String.format("Artist: %s\nAlbum: %s\nPath: %s", song.getArtist(),
                song.getAlbum(), song.getPath());
        DialogUtils.showDialog(requireActivity(), song.getTitle(), message, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 259 from setAsRingtone is handled. The permission is read again with
        // canWrite rather than from resultCode.
        if (requestCode == 259 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                // songs may have changed while the settings screen was open, so the stored row is
                // checked against the current size first.
                if (selectedPosition >= 0 && selectedPosition < songs.size()) {
                    PreferenceHelper.setRingtone(requireActivity(), songs.get(selectedPosition));
                }
            } else {
                Toast.makeText(requireActivity(), getResources().getString(R.string.write_settings_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_musics_trans, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    @Override
    public void addToPlaylist() {
        // PlaylistDialog gets the song id and answers through the PlaylistDialog.Callback methods
        // at the end of this class.
        PlaylistDialog.create(songs.get(selectedPosition).getId(), this).show(requireActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void shareSong() {
        PreferenceHelper.shareSong(requireActivity(), songs.get(selectedPosition).getPath());
    }

    @Override
    public void openRingdroidEditor() {
        if (!PlayerState.queueActive) {
            PlaybackActions.pause(requireActivity());
        }
        String path = songs.get(selectedPosition).getPath();
        try {
            Intent intent = new Intent(requireActivity(), RingdroidEditActivity.class);
            // The editor gets the EDIT action and the song path under file_name. onActivityResult
            // handles only request 259, so the result of request 1 is not read.
            intent.setAction("android.intent.action.EDIT");
            intent.putExtra("was_get_content_intent", false);
            intent.putExtra("file_name", path);
            startActivityForResult(intent, 1);
            ((MainActivity) requireActivity()).showFullAd();
        } catch (Exception e) {
            // A failure to start the editor is only logged, and the menu action then has no
            // visible effect.
            e.printStackTrace();
        }
    }

    public void refreshSongs() {
        // Does nothing until setupRecyclerView has created the adapter.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToPlayingSong() {
        // Hands the position of the first row whose id matches playingId to the adapter. Nothing
        // happens when the playing song is not in this list.
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getId() == PlayerState.playingId) {
                songAdapter.refreshPlayingItem(i);
                break;
            }
        }
    }

    public void notifyDataChanged() {
        // Unlike refreshSongs, this needs the adapter to exist already.
        songAdapter.notifyDataSetChanged();
    }

    private void playSong(int index) {
        if (!songs.isEmpty() && (index < 0 || index > songs.size())) {
            return;
        }
        // A tap on the song that is already playing does not restart it. After a playback failure
        // it shows a toast, in queue mode it resends play, and otherwise it is ignored.
        if (songs.get(index).getId() == PlayerState.playingId) {
            if (PlaybackService.playbackFailed) {
                ToastUtils.show(requireContext(), R.string.cannot_play_song, Toast.LENGTH_SHORT);
            } else if (PlayerState.queueActive) {
                PlaybackActions.play(requireActivity());
            }
            return;
        }

        // Picking another song leaves queue mode and plays from the full list at this index. A
        // detail list instead becomes the playing list, at this index.
        if (listType != 0) {
            // The last argument is listType, the same code (3, 4 or 5) that chose how songs was
            // loaded.
            MusicUtils.playSongs(requireActivity(), songs, listId, listType);
            PlayerState.currentIndex = index;
        } else {
            PlayerState.queueActive = false;
        }
        // Both modes then record the index and id in PlayerState before PlaybackActions is asked
        // to play.
        PlayerState.playingIndex = index;
        PlayerState.playingId = songs.get(index).getId();
        PlaybackActions.play(requireActivity());
    }

    /**
     * A cancelled or dismissed dialog needs no action here.
     */
    @Override
    public void onCancelled() {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void replacePlaylist(long playlistId, String name, long songId) {
        // On confirmation the old playlist is deleted and a new one with the same name is created,
        // holding only this song. Unlike createPlaylist, this path does not ask MainActivity to
        // refresh its playlist view.
        DialogUtils.showConfirmDialog(requireActivity(), getString(R.string.playlist_exist), getString(R.string.msg_overwrite), () -> {
            MusicUtils.deletePlaylist(requireActivity(), playlistId);
            MusicUtils.createPlaylist(requireActivity(), name, songId);
        });
    }

    @Override
    public void createPlaylist(String name, long songId) {
        // Creates the playlist with this one song, then MainActivity redraws its playlist view.
        MusicUtils.createPlaylist(requireActivity(), name, songId);
        ((MainActivity) requireActivity()).refreshPlaylistView();
    }

}
