/*
 * Routes touches on the artist list. A tap opens that artist. A long press saves the position on
 * the fragment and shows the options dialog, with the fragment as its listener.
 */
package com.calvetix.musicplayer.fragment;

import android.view.View;

import com.calvetix.musicplayer.listener.RecyclerItemClickListener;

class ArtistListClickListener implements RecyclerItemClickListener.ItemClickCallback {
    final ArtistListFragment fragment;

    ArtistListClickListener(ArtistListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.openArtist(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The position is saved first because the chosen option later loads songs for
        // selectedPosition.
        fragment.selectedPosition = position;
        OptionsDialog.newInstance(fragment).show(fragment.requireActivity().getSupportFragmentManager(), null);
    }
}
