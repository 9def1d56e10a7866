package com.calvetix.musicplayer.listener;

/**
 * Click on one adapter row; position is the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
