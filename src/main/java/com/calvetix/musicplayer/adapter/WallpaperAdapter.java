/*
 * Shows each drawable id in wallpaperIds as one ImageView cell inflated from item_wallpaper. A tap
 * reports the cell's adapter position to listener, and the caller maps it back to an id. Cells are
 * inflated with the constructor's context rather than the parent's.
 */
package com.calvetix.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.listener.ItemClickListener;

import java.util.List;

/**
 * Grid of the built-in background pictures, given as drawable ids.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    private Context context;
    private List<Integer> wallpaperIds;
    private ItemClickListener listener;

    public WallpaperAdapter(Context context, List<Integer> wallpaperIds, ItemClickListener listener) {
        this.context = context;
        this.wallpaperIds = wallpaperIds;
        this.listener = listener;
    }

    @Override
    @NonNull
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        // The stored id is used directly as a drawable resource.
        holder.imageView.setImageResource(wallpaperIds.get(position));
        // The position is read when the tap happens, so it stays correct after cells move.
        holder.imageView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return wallpaperIds.size();
    }

    class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        WallpaperViewHolder(View itemView) {
            super(itemView);
            // The cast requires item_wallpaper's root to be an ImageView; any other root throws
            // ClassCastException.
            imageView = (ImageView) itemView;
        }
    }
}
