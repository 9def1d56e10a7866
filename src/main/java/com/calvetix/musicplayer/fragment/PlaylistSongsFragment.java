/*
 * Shows one playlist by hosting a SongListFragment as a child under a toolbar titled with the
 * playlist's name. The id and name travel in the fragment's arguments and are read back each time
 * the view is created. refreshSong reaches the child through the child fragment manager.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;

/**
 * Shows one playlist: a toolbar with back and a child song list of the playlist (list type 3).
 */
public class PlaylistSongsFragment extends Fragment {

    /**
     * The values live in the arguments Bundle so they outlive recreation of the fragment; the keys
     * must match the ones read in onViewCreated.
     */
    public static PlaylistSongsFragment newInstance(long playlistId, String name) {
        PlaylistSongsFragment fragment = new PlaylistSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("playlistId", playlistId);
        bundle.putString("playlistName", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String name = requireArguments().getString("playlistName");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back pops the activity's back stack, not the child manager's, so the whole playlist
        // screen leaves.
        toolbar.setNavigationOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
        // replace rather than add, so a recreated view puts one fresh song list in the container
        // instead of stacking a second.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_list_song,
                SongListFragment.newInstance(3, name, requireArguments().getLong("playlistId"))).commit();
    }

    /**
     * Forwards a renamed (kept) or deleted song to the child song list, as the album and
     * artist screens do.
     */
    public void refreshSong(Song song, boolean kept) {
        // Before the child is attached, or with another fragment in the container, the check fails
        // and the change is dropped.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
        if (f instanceof SongListFragment) {
            if (kept) {
                ((SongListFragment) f).updateSong(song);
            } else {
                ((SongListFragment) f).removeSong(song);
            }
        }
    }
}
