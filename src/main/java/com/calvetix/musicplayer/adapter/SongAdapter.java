/*
 * Binds a list of songs into item_song rows: title, artist, an accent-coloured title for
 * PlayerState.playingId, and a thumbnail loaded through ImageLoader into SongImageListener. Taps
 * on a row report its adapter position to listener. The more button appears only when
 * setOnMoreClickListener has supplied a listener before binding. The adapter remembers the
 * RecyclerView it is attached to, so refreshPlayingItem can rebind every row and scroll. It reads
 * the caller's list directly, so changes to that list show after a notify call.
 */
package com.calvetix.musicplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.listener.ItemClickListener;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;

import java.util.List;

/**
 * One row per song: a tap goes to listener, the more button to the more listener. The row of the
 * song with PlayerState.playingId gets the accent colour.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private Context context;
    private List<Song> songs;
    private ItemClickListener listener;
    private ItemClickListener moreListener;
    /**
     * Set in onAttachedToRecyclerView and null until then, so refreshPlayingItem checks it before
     * scrolling.
     */
    private RecyclerView recyclerView;

    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView thumbnailView;
        View moreView;

        SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            thumbnailView = itemView.findViewById(R.id.song_thumbnail);
            moreView = itemView.findViewById(R.id.btn_more);
        }
    }

    public SongAdapter(Context context, List<Song> songs, ItemClickListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public void setOnMoreClickListener(ItemClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Redraws the rows, so the highlight moves to the playing song, and scrolls to its row.
     */
    public void refreshPlayingItem(int position) {
        // Every row is rebound, because the previous playing row must lose its colour and its
        // position is not tracked.
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(song.getArtist());
        // Compares ids, so the highlight follows the song, not its position. The explicit white
        // resets a recycled row that was highlighted before.
        holder.titleView.setTextColor(song.getId() == PlayerState.playingId
                ? ContextCompat.getColor(context, R.color.colorAccent) : Color.WHITE);
        // Each bind starts a load of the art URI built from the song id; the listener writes into
        // this holder's thumbnail.
        ImageLoader.getInstance().loadImage(MusicUtils.getSongArtUri(song.getId()).toString(), new SongImageListener(this, holder));
        // Positions are read at click time, so they stay right after rows move.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
        // Lists without a more listener (search) show no more button.
        holder.moreView.setVisibility(moreListener == null ? View.GONE : View.VISIBLE);
        // Set even when the button is hidden; a GONE view receives no taps, so a null moreListener
        // is never called from here.
        holder.moreView.setOnClickListener(view -> moreListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The size of the caller's list, so the count changes as soon as that list does.
        return songs.size();
    }
}
