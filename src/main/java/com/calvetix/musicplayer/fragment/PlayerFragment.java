/*
 * Drives the player panel from the shared PlayerState and the bound PlaybackService. onStart
 * registers for "action_playback_changed" and calls updateViews. updateViews redraws the texts and
 * icons and restarts updatePosition, which reposts itself every second while not paused. onStop
 * unregisters and cancels that loop. Button taps go through PlaybackActions or intents to
 * PlaybackService. The sleep timer saves an end time in preferences before starting the countdown.
 * Until setPlaybackService supplies the service, both times show 0:00.
 */
package com.calvetix.musicplayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;

import java.util.Locale;

/**
 * Content of MainActivity's sliding panel. The header (song and a small play button) shows while
 * collapsed; the controls below it while expanded. It redraws on each "action_playback_changed".
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Minutes offered by the sleep timer, in the same order as its dialog items.
     */
    private static final int[] SLEEP_MINUTES = {15, 30, 60, 90};
    private PlaybackService playbackService;
    private ImageView btnPlayPause, btnMiniPlay, btnShuffle, btnRepeat;
    private TextView tvTitle, tvArtist, tvPosition, tvDuration;
    private SeekBar seekBar;
    /**
     * Bound to the main looper, so the position task runs on the UI thread and can touch the
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks cancels exactly the task that was posted.
     */
    private final Runnable positionTask = this::updatePosition;
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so this runs on the main thread and can redraw
            // directly.
            updateViews();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.song_title);
        tvArtist = view.findViewById(R.id.song_artist);
        tvPosition = view.findViewById(R.id.text_position);
        tvDuration = view.findViewById(R.id.text_duration);
        seekBar = view.findViewById(R.id.seek_bar_position);
        // The listener also receives the programmatic updates made by updatePosition;
        // onProgressChanged tells them apart by fromUser.
        seekBar.setOnSeekBarChangeListener(this);
        btnPlayPause = view.findViewById(R.id.btn_play_pause);
        btnMiniPlay = view.findViewById(R.id.btn_mini_play);
        btnShuffle = view.findViewById(R.id.btn_shuffle);
        btnRepeat = view.findViewById(R.id.btn_repeat);
        // The mini and full play buttons share one case in onClick.
        int[] buttons = {R.id.btn_play_pause, R.id.btn_mini_play, R.id.btn_next_song, R.id.btn_pre_song,
                R.id.btn_shuffle, R.id.btn_repeat, R.id.btn_volume, R.id.btn_timer};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop. updateViews catches up on any change missed
        // while stopped.
        requireContext().registerReceiver(changeReceiver, new IntentFilter("action_playback_changed"));
        updateViews();
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(changeReceiver);
        // Stops the once-a-second loop while the panel is not visible.
        handler.removeCallbacks(positionTask);
        super.onStop();
    }

    /** Called by PlaybackConnection; the position comes from the service. */
    public void setPlaybackService(PlaybackService service) {
        playbackService = service;
        // The service may connect before the view exists; then onStart's updateViews shows it
        // later.
        if (getView() != null) {
            updateViews();
        }
    }

    // the small play button fades out as the panel opens
    public void onPanelSlide(float slideOffset) {
        // slideOffset runs from 0 (collapsed, fully opaque) to 1 (expanded, invisible); at 0.5 the
        // alpha is 0.5.
        btnMiniPlay.setAlpha(1 - slideOffset);
    }

    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState state) {
        // The panel may report a state set in MainActivity.onCreate, before this view exists.
        if (btnMiniPlay != null) {
            // INVISIBLE keeps the button's space in the header, so the layout does not shift.
            btnMiniPlay.setVisibility(state == SlidingUpPanelLayout.PanelState.EXPANDED ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void updateViews() {
        // The range check covers currentIndex -1 and an index left past the end of a shorter
        // playlist.
        if (PlayerState.currentIndex >= 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
            Song song = PlayerState.playlist.get(PlayerState.currentIndex);
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtist());
        } else {
            tvTitle.setText(R.string.no_song_selected);
            tvArtist.setText(R.string.no_artist);
        }
        // The icon shows the action a tap will take: play while paused, pause while playing.
        int icon = PlayerState.paused ? R.drawable.btn_control_play : R.drawable.btn_control_pause;
        btnPlayPause.setImageResource(icon);
        btnMiniPlay.setImageResource(icon);
        btnShuffle.setImageResource(PlayerState.shuffle ? R.drawable.ic_shuffle : R.drawable.ic_no_shuffle_white);
        // Repeat one is stored as both flags true, as in LockService.
        if (PlayerState.repeatOne && PlayerState.repeatAll) {
            btnRepeat.setImageResource(R.drawable.ic_repeat_one);
        } else {
            // Only repeatAll shows repeat-all; neither flag, or repeatOne alone, shows the
            // no-repeat icon.
            btnRepeat.setImageResource(PlayerState.repeatAll ? R.drawable.ic_repeat_all : R.drawable.ic_non_repeat_white);
        }
        // Removing first keeps one loop pending; without it, each broadcast would start another
        // once-a-second chain.
        handler.removeCallbacks(positionTask);
        updatePosition();
    }

    // runs again every second while playing
    private void updatePosition() {
        // With no service both values are 0, so the seek bar spans 0 to 0.
        int duration = playbackService == null ? 0 : playbackService.getDuration();
        int position = playbackService == null ? 0 : playbackService.getPosition();
        // Max and progress are in ms, so a user drag hands seekTo a value in ms.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        tvPosition.setText(format(position));
        tvDuration.setText(format(duration));
        // When paused the loop ends; the next updateViews, run on a play broadcast, starts it
        // again.
        if (!PlayerState.paused) {
            handler.postDelayed(positionTask, 1000);
        }
    }

    private static String format(int ms) {
        // Minutes are not wrapped into hours. Example: 185000 ms gives 185000/60000 = 3 and 185 %
        // 60 = 5, so "3:05"; 3725000 ms gives "62:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onClick(View v) {
        Context context = requireContext();
        switch (v.getId()) {
            case R.id.btn_play_pause:
            case R.id.btn_mini_play:
                // Play or pause is chosen from PlayerState.paused, not by asking the service.
                if (PlayerState.paused) {
                    PlaybackActions.play(context);
                } else {
                    PlaybackActions.pause(context);
                }
                break;
            case R.id.btn_next_song:
                PlaybackActions.next(context);
                break;
            case R.id.btn_pre_song:
                PlaybackActions.previous(context);
                break;
            case R.id.btn_shuffle:
                // the service toggles as for the widget, and saves it for the widget
                context.startService(new Intent(context, PlaybackService.class).setAction("action_play_shuffle_widget"));
                break;
            case R.id.btn_repeat:
                context.startService(new Intent(context, PlaybackService.class).setAction("action_play_repeat_widget"));
                break;
            case R.id.btn_volume:
                // The child fragment manager ties the dialog to this fragment.
                new VolumeDialog().show(getChildFragmentManager(), null);
                break;
            case R.id.btn_timer:
                showSleepTimer(context);
                break;
        }
    }

    /** Saves the chosen end time under pref_sleep_time and has the service count down to it. */
    private void showSleepTimer(Context context) {
        String[] items = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < items.length; i++) {
            // Each item is the sleep_minutes string formatted with its minute count.
            items[i] = getString(R.string.sleep_minutes, SLEEP_MINUTES[i]);
        }
        new AlertDialog.Builder(context).setTitle(R.string.sleep_timer).setItems(items, (dialog, which) -> {
            // which indexes SLEEP_MINUTES; 60000L makes the product long. Example: 30 minutes
            // stores now + 1800000 ms, an absolute end time.
            long end = System.currentTimeMillis() + SLEEP_MINUTES[which] * 60000L;
            PreferenceHelper.getPreferences(context).edit().putLong("pref_sleep_time", end).apply();
            // Started after the end time is written, so the countdown can read it.
            PlaybackActions.startCountdown(context);
        }).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the setProgress calls in updatePosition would otherwise
        // seek every second.
        if (fromUser && playbackService != null) {
            playbackService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
