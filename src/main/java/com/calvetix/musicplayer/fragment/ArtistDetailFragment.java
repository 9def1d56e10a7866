/*
 * Detail screen for one artist. It takes the artist id and name from its arguments, uses the name
 * as the toolbar title, and places a song list for that artist in its own child container. The
 * toolbar offers back, search and shuffle. Search replaces the activity's content area, while
 * shuffle and refreshSong find the nested list through the child fragment manager.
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
import androidx.fragment.app.FragmentTransaction;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;

public class ArtistDetailFragment extends Fragment {
    /**
     * These keys link newInstance to onViewCreated; both sides must use the same strings.
     */
    private static final String ARG_ARTIST_ID = "artistId";
    private static final String ARG_ARTIST_NAME = "artistName";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_detail, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        final String artistName = getArguments().getString(ARG_ARTIST_NAME);
        final long artistId = getArguments().getLong(ARG_ARTIST_ID);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(artistName);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back pops the activity's back stack, returning to the screen that opened this artist.
        toolbar.setNavigationOnClickListener(view2 -> {
            requireActivity().getSupportFragmentManager().popBackStack();
        });
        toolbar.inflateMenu(R.menu.menu_detail);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_search) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Search takes over the whole content area and is added to the back stack, so back
                // comes back here.
                transaction.replace(R.id.content_layout, SearchFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            } else if (menuItem.getItemId() != R.id.action_shuffle) {
                return false;
            } else {
                // The song list lives in the child manager, where it is added below. If it is not
                // there yet, shuffle does nothing.
                Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_list_song);
                if (f instanceof SongListFragment) {
                    ((SongListFragment) f).shuffleAll();
                }
                return false;
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Type code 4 is passed with the artist name and id. The artist list uses the same code
        // when it plays an artist's songs.
        transaction.replace(R.id.layout_list_song, SongListFragment.newInstance(4, artistName, artistId));
        transaction.commit();
    }

    /**
     * Id and name are stored as arguments so they are still available after the system recreates
     * the fragment.
     */
    public static ArtistDetailFragment newInstance(long artistId, String artistName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ARTIST_ID, artistId);
        bundle.putString(ARG_ARTIST_NAME, artistName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards a renamed (kept) or deleted song to the child song list; does nothing if that list
     * is not attached.
     */
    public void refreshSong(Song song, boolean kept) {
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
