/*
 * Fills a RecyclerView with the device's playlists and switches between the loading, empty and
 * list views as the data loads. initViews creates the playlists list and hands that same object to
 * the adapter, so later in-place edits show after a notify call. initViews must run before the
 * load hooks and actions, because they all read the fields it sets. A tap on a row replaces the
 * content area with that playlist's songs and can show a full-screen ad.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.adapter.PlaylistAdapter;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.listener.RecyclerItemClickListener;
import com.calvetix.musicplayer.model.Playlist;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.DialogUtils;
import com.calvetix.musicplayer.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device playlists from MusicUtils through the BaseListFragment load hooks. selectedIndex is
 * set by PlaylistClickListener on long press and read by the rename, delete, song-load and
 * play-all actions.
 */
public class PlaylistFragment extends BaseListFragment {
    private TextView emptyText;
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    private List<Playlist> playlists;
    private View loadingView;
    /**
     * Package-private so PlaylistClickListener can write it. Each action indexes playlists with it
     * directly, so it must name an existing row when an action runs.
     */
    int selectedIndex;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void renamePlaylist() {
        // Names are compared with String.equals against every playlist, the selected one included.
        // Renaming "Rock" to "Rock" shows the exists toast, while "rock" passes.
        DialogUtils.showDialog(getActivity(), getString(R.string.rename), getString(R.string.msg_song_title_empty), name -> {
            for (Playlist playlist : playlists) {
                if (playlist.getName().equals(name)) {
                    ToastUtils.show(getActivity(), R.string.playlist_exist, Toast.LENGTH_SHORT);
                    return;
                }
            }
            // A positive row count from MusicUtils counts as success. Only then does the in-memory
            // name change, so a rejected rename leaves the shown name as it was.
            int result = MusicUtils.updatePlaylistName(getActivity(), playlists.get(selectedIndex).getId(), name);
            if (result > 0) {
                playlists.get(selectedIndex).setName(name);
                playlistAdapter.notifyDataSetChanged();
                ToastUtils.show(getActivity(), getString(R.string.msg_rename_playlist_success), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(getActivity(), getString(R.string.msg_rename_playlist_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void deletePlaylist() {
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.delete), getString(R.string.msg_confirm_delete_playlist), () -> {
            // On success the row at selectedIndex is removed from the list the adapter draws. The
            // whole list is then redrawn, because every later row shifts up by one.
            int result = MusicUtils.deletePlaylist(getActivity(), playlists.get(selectedIndex).getId());
            if (result > 0) {
                playlists.remove(selectedIndex);
                playlistAdapter.notifyDataSetChanged();
                ToastUtils.show(getActivity(), getString(R.string.msg_delete_playlist_success), Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(getActivity(), getString(R.string.msg_delete_playlist_failed), Toast.LENGTH_SHORT);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to this list object.
        playlists.clear();
        playlists.addAll(MusicUtils.getPlaylists(getActivity()));
    }

    @Override
    protected void loadItemSongs() {
        // songs belongs to the base class. It is filled here for the selected playlist and read by
        // playAll, so it must be loaded for the same selectedIndex first.
        songs.clear();
        songs.addAll(MusicUtils.getPlaylistSongs(getActivity(), playlists.get(selectedIndex).getId()));
    }

    @Override
    protected void onLoadFinished() {
        loadingView.setVisibility(View.GONE);
        // An empty result shows the no-playlist text and leaves the RecyclerView hidden, as
        // onLoadStarted left it.
        if (playlists.isEmpty()) {
            emptyText.setText(R.string.no_have_playlist);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            playlistView.setVisibility(View.VISIBLE);
            playlistAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onLoadStarted() {
        emptyText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        playlistView.setVisibility(View.GONE);
    }

    @Override
    protected void playAll() {
        // 3 is the playlist list type, the same code SongListFragment uses for playlists. The
        // full-screen ad shows only when the current millisecond count is even.
        MusicUtils.playSongs(getActivity(), songs, playlists.get(selectedIndex).getId(), 3);
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showFullAd();
        }
    }

    final void openPlaylist(int index) {
        long playlistId = playlists.get(index).getId();
        String playlistName = playlists.get(index).getName();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // addToBackStack lets Back return to this list after the songs screen replaces the content
        // layout.
        transaction.replace(R.id.content_layout, PlaylistSongsFragment.newInstance(playlistId, playlistName));
        transaction.addToBackStack(null);
        transaction.commit();
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showFullAd();
        }
    }

    @Override
    protected void initViews(View view) {
        playlists = new ArrayList<>();
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, PlaylistAdapter.MODE_FULL, null);
        playlistView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        playlistView.setLayoutManager(layoutManager);
        playlistView.setAdapter(playlistAdapter);
        playlistView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), playlistView, new PlaylistClickListener(this)));
        emptyText = view.findViewById(R.id.text_no_item);
        loadingView = view.findViewById(R.id.loading_layout);
    }

}
