/*
 * Routes touches on the album list. A tap opens the album at that position. A long press records
 * the position on the fragment and shows the options dialog, with the fragment as its listener.
 */
package com.calvetix.musicplayer.fragment;

import android.view.View;

import com.calvetix.musicplayer.listener.RecyclerItemClickListener;

class AlbumListClickListener implements RecyclerItemClickListener.ItemClickCallback {
    final AlbumListFragment fragment;

    AlbumListClickListener(AlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.openAlbum(position);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The position is stored before the dialog opens because the chosen option later reads
        // selectedPosition.
        fragment.selectedPosition = position;
        OptionsDialog.newInstance(fragment).show(fragment.requireActivity().getSupportFragmentManager(), null);
    }
}
