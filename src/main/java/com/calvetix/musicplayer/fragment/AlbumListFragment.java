/*
 * Album tab of the library. It builds a recycler list over a list of albums, fills it through the
 * base class's background load, and switches between the loading, empty and list views. A tap
 * opens the album's detail screen. A long press stores selectedPosition and opens the options
 * dialog; the base class then loads that album's songs into songs and runs the chosen action, and
 * playAll starts playback.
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
import com.calvetix.musicplayer.adapter.AlbumAdapter;
import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.listener.RecyclerItemClickListener;
import com.calvetix.musicplayer.model.Album;
import com.calvetix.musicplayer.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends BaseListFragment implements OptionsDialog.OnOptionSelectedListener {
    /**
     * The adapter holds this same list instance. loadData appends into it and onLoadFinished only
     * notifies the adapter, so the list must not be replaced after initViews.
     */
    private List<Album> albums;
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private View loadingLayout;
    /**
     * Index into albums, set by the long-press listener before the options dialog opens. Both
     * loadItemSongs and playAll read it.
     */
    int selectedPosition;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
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
        albums = new ArrayList<>();
        adapter = new AlbumAdapter(getActivity(), albums, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new AlbumListClickListener(this)));
        emptyText = view.findViewById(R.id.text_no_item);
        loadingLayout = view.findViewById(R.id.loading_layout);
    }

    @Override
    protected void loadData() {
        // Runs on a worker thread from the base class's load task. It only appends to the list and
        // leaves the view update to onLoadFinished on the main thread.
        albums.addAll(MusicUtils.getAlbums(getActivity()));
    }

    /**
     * Called from the load task's pre-execute step, which runs on the calling thread as soon as
     * the task starts, so initViews must already have set these views.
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
        // Builds a selection clause from the album id; for example, id 12 gives "album_id = 12".
        // The songs list is cleared first so that one action never mixes in the previous album's
        // tracks.
        songs.addAll(MusicUtils.getSongs(getActivity(), "album_id = " + albums.get(selectedPosition).getId()));
    }

    /**
     * With no albums, the empty text is shown and the list stays hidden. Otherwise the list is
     * shown and the adapter redraws from the filled list.
     */
    @Override
    protected void onLoadFinished() {
        loadingLayout.setVisibility(View.GONE);
        if (albums.isEmpty()) {
            emptyText.setText(R.string.no_have_album);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the click listener with the tapped position, which must be a valid index into
     * albums.
     */
    final void openAlbum(int position) {
        long id = albums.get(position).getId();
        String name = albums.get(position).getTitle();
        // The detail screen replaces the activity's content area and is kept on the back stack, so
        // back returns to this list.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, AlbumDetailFragment.newInstance(id, name));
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
        // Plays the songs loaded for the selected album, passing its id with type code 5. As in
        // openAlbum, the parity of the clock decides whether the ad is shown.
        MusicUtils.playSongs(getActivity(), songs, albums.get(selectedPosition).getId(), 5);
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
