/*
 * Relays events from the sliding-up panel to the main activity's player fragment. It also ties the
 * navigation drawer's lock mode to the panel state, so the drawer cannot be swiped open while the
 * player is expanded.
 */
package com.calvetix.musicplayer.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class SlidingPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    final MainActivity mainActivity;

    SlidingPanelListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // The offset is passed through unchanged. The player fragment must exist before the panel
        // moves, because it is dereferenced without a null check.
        mainActivity.playerFragment.onPanelSlide(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Lock the drawer while the player panel is expanded
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // Any state other than expanded unlocks the drawer again, including the intermediate
            // dragging state.
            mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        mainActivity.playerFragment.onPanelStateChanged(newState);
    }
}
