/*
 * Filters the loaded songs by title as the user types and plays the chosen result. results is the
 * one list the adapter shows. afterTextChanged refills it in place and notifies the adapter, and a
 * tap turns the row back into a position in PlayerState.songs before handing over to
 * PlaybackActions.play.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.adapter.SongAdapter;
import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs of PlayerState.songs whose title holds the typed text (any case); a tap plays
 * that song from the full list.
 */
public class SearchFragment extends Fragment {
    /**
     * Shared with the adapter by reference, so it is cleared and refilled, never replaced.
     */
    private final List<Song> results = new ArrayList<>();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongAdapter adapter = new SongAdapter(requireActivity(), results, position -> {
            // With queue mode left and a playingId other than the one loaded, the service's play
            // reloads the full song list and starts from playingIndex.
            PlayerState.queueActive = false;
            // indexOf matches by id through Song.equals, so a result finds its place in the full
            // list: with songs A, B, C and result C, playingIndex is 2.
            PlayerState.playingIndex = PlayerState.songs.indexOf(results.get(position));
            PlayerState.playingId = results.get(position).getId();
            PlaybackActions.play(requireActivity());
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(adapter);
        EditText searchText = view.findViewById(R.id.edit_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                results.clear();
                // Both sides are lowercased, so "LOVE" matches "Lovely". An empty text is
                // contained in every title, so clearing the field lists all songs.
                String text = s.toString().toLowerCase();
                for (Song song : PlayerState.songs) {
                    if (song.getTitle().toLowerCase().contains(text)) {
                        results.add(song);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
