/*
 * Image-load callback for one album row. On success it shows the bitmap in the holder's thumbnail
 * view; on failure it removes that view from the layout with GONE. The owner adapter is stored but
 * not read.
 */
package com.calvetix.musicplayer.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

// Shows the album thumbnail once loaded and hides it when loading fails.
class AlbumImageListener extends SimpleImageLoadingListener {
    final AlbumAdapter owner;
    final AlbumAdapter.AlbumViewHolder holder;
    AlbumImageListener(AlbumAdapter owner, AlbumAdapter.AlbumViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // The thumbnail is made visible again first, because a recycled holder may have been
        // hidden by an earlier failed load.
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.thumbnailView.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.thumbnailView.setVisibility(View.GONE);
    }
}
