/*
 * Image-load callback for one song row. On success it makes the holder's thumbnail view visible
 * and sets the bitmap; on failure it hides that view with GONE. The owning SongAdapter is stored
 * but not read.
 */
package com.calvetix.musicplayer.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// Shows the song thumbnail once loaded and hides it when loading fails.
class SongImageListener extends SimpleImageLoadingListener {
    final SongAdapter owner;
    final SongAdapter.SongViewHolder holder;
    SongImageListener(SongAdapter owner, SongAdapter.SongViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Visibility is restored before setting the bitmap, because a recycled holder may still be
        // hidden from an earlier failed load.
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.thumbnailView.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.thumbnailView.setVisibility(View.GONE);
    }
}
