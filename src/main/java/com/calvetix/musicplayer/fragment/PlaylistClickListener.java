/*
 * Routes touches on a playlist row to PlaylistFragment. A tap opens that playlist's songs. A long
 * press first stores the row in selectedIndex and then shows the options dialog, whose actions
 * read that index.
 */
package com.calvetix.musicplayer.fragment;

import android.view.View;

import com.calvetix.musicplayer.listener.RecyclerItemClickListener;

class PlaylistClickListener implements RecyclerItemClickListener.ItemClickCallback {
    final PlaylistFragment fragment;

    PlaylistClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        this.fragment.openPlaylist(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        this.fragment.selectedIndex = position;
        PlaylistOptionsDialog.create(true, this.fragment)
                .show(this.fragment.requireActivity().getSupportFragmentManager(), null);
    }
}
