/*
 * Artist tab of the library. It builds a recycler list over a list of artists, fills it through
 * the base class's background load, and toggles between the loading, empty and list views. A tap
 * opens the artist's detail screen. A long press stores selectedPosition and opens the options
 * dialog, after which the base class loads that artist's songs and runs the chosen action; playAll
 * starts playback.
 */
package com.calvetix.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.adapter.ArtistAdapter;
import com.calvetix.musicplayer.listener.RecyclerItemClickListener;
import com.calvetix.musicplayer.model.Artist;
import com.calvetix.musicplayer.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistListFragment extends BaseListFragment {
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    /**
     * This first list is replaced in initViews; the adapter and loadData both use that second
     * instance.
     */
    private List<Artist> artists = new ArrayList<>();
    private TextView emptyText;
    private View loadingLayout;
    /**
     * Index into artists, written by the long-press listener before the dialog opens and read by
     * loadItemSongs and playAll.
     */
    int selectedPosition;

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    protected void initViews(View view) {
        artists = new ArrayList<>();
        adapter = new ArtistAdapter(getActivity(), artists, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new ArtistListClickListener(this)));
        emptyText = view.findViewById(R.id.text_no_item);
        loadingLayout = view.findViewById(R.id.loading_layout);
    }

    @Override
    protected void loadData() {
        // Runs on a worker thread from the base class's load task and only appends to the list.
        // The views are updated later in onLoadFinished.
        artists.addAll(MusicUtils.getArtists(getActivity()));
    }

    /**
     * Called by the load task's pre-execute step as soon as the task starts, so the views from
     * initViews must already exist.
     */
    @Override
    protected void onLoadStarted() {
        emptyText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void loadItemSongs() {
        songs.clear();
        // The clause is built from the artist id; for example, id 7 gives "artist_id = 7".
        // Clearing songs first keeps each action limited to the selected artist's tracks.
        songs.addAll(MusicUtils.getSongs(getActivity(), "artist_id = " + artists.get(selectedPosition).getId()));
    }

    /**
     * An empty artist list shows the empty text and leaves the list hidden. Otherwise the list is
     * made visible and the adapter redraws.
     */
    @Override
    protected void onLoadFinished() {
        loadingLayout.setVisibility(View.GONE);
        if (artists.isEmpty()) {
            emptyText.setText(R.string.no_have_artist);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the click listener with the tapped position, which must be a valid index into
     * artists.
     */
    final void openArtist(int position) {
        long id = artists.get(position).getId();
        String name = artists.get(position).getName();
        // The detail screen replaces the activity's content area and is kept on the back stack, so
        // back returns to this list.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, ArtistDetailFragment.newInstance(id, name));
        transaction.addToBackStack(null);
        transaction.commit();
        // Shows a full-screen ad about half of the time
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showFullAd();
        }
    }

    /**
     * Left empty, so choosing rename here has no effect.
     */
    @Override
    public void onRenameSelected() {
    }

    @Override
    protected void playAll() {
        // Plays the selected artist's loaded songs with the artist id and type code 4. As in
        // openArtist, the clock's parity decides whether the ad is shown.
        MusicUtils.playSongs(getActivity(), songs, artists.get(selectedPosition).getId(), 4);
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showFullAd();
        }
    }

    /**
     * Left empty, so choosing delete here has no effect.
     */
    @Override
    public void onDeleteSelected() {
    }
}
