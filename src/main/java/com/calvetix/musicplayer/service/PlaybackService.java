package com.calvetix.musicplayer.service;

import android.Manifest;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.receiver.MediaButtonIntentReceiver;
import com.calvetix.musicplayer.receiver.MusicWidgetProvider;
import com.calvetix.musicplayer.util.AppLog;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.visualizer.VisualizerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays PlayerState.playlist at currentIndex with one MediaPlayer for the service's life. Every change
 * of song or of play/pause is told to the widget, the lock screen and the player panel.
 */
public class PlaybackService extends Service {

    /** True while the song last loaded could not be played. */
    public static boolean playbackFailed = false;
    /** what 10, obj Boolean: repeat one on or off (LockService, MusicWidgetProvider). */
    public static Handler instanceHandler = null;

    private final IBinder binder = new LocalBinder();
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable sleepTask = this::pause;
    private final Random random = new Random();
    private SharedPreferences preferences;
    private MediaPlayer player;
    private Visualizer visualizer;
    /** Id of the song loaded into the player; play resumes it while it is still the one chosen. */
    private long loadedId = -1;

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceHelper.getPreferences(getApplicationContext());
        player = new MediaPlayer();
        // The end of a song moves on as the next button does, so repeat one replays it.
        player.setOnCompletionListener(mp -> next());
        // Touches only PlayerState, so it stays valid after this service is gone.
        instanceHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 10) {
                PlayerState.repeatOne = (Boolean) msg.obj;
            }
            return true;
        });
        // The headset button reaches MediaButtonIntentReceiver only while it is registered.
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonIntentReceiver.class));
        // Once granted, the visualizer screen attaches without asking the service again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            enableVisualizer();
        }
    }

    @Override
    public void onDestroy() {
        timerHandler.removeCallbacks(sleepTask);
        if (visualizer != null) {
            visualizer.release();
        }
        player.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action_play":
                    play();
                    break;
                case "action_pause":
                    pause();
                    break;
                case "action_next":
                    next();
                    break;
                case "action_previous":
                    previous();
                    break;
                case "action_play_shuffle":
                    playShuffle();
                    break;
                case "action_time_countdown":
                    startCountdown();
                    break;
                case "action_enable_visualizer":
                    enableVisualizer();
                    break;
                case "action_play_shuffle_widget":
                    toggleShuffle();
                    break;
                case "action_play_repeat_widget":
                    toggleRepeat();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /** Resumes the loaded song when it is still the chosen one, else loads the chosen one. */
    private void play() {
        // A song tapped in Songs or Search (queue mode left): the full list plays from it.
        if (!PlayerState.queueActive && PlayerState.playingId != loadedId) {
            if (!PlayerState.playlist.equals(PlayerState.songs)) {
                PlayerState.playlist.clear();
                PlayerState.playlist.addAll(PlayerState.songs);
                PlayerState.history.clear();
            }
            PlayerState.currentIndex = PlayerState.playingIndex;
        }
        if (!loadPlaylist()) {
            return;
        }
        int index = PlayerState.currentIndex;
        if (index < 0 || index >= PlayerState.playlist.size()) {
            return;
        }
        if (PlayerState.playlist.get(index).getId() == loadedId && !playbackFailed) {
            player.start();
            PlayerState.paused = false;
            notifyChange(false);
        } else {
            playSong(index);
        }
    }

    private void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
        PlayerState.paused = true;
        notifyChange(false);
    }

    /** Repeat one replays the song; shuffle picks an unplayed one; the end wraps only with repeat all. */
    private void next() {
        if (!loadPlaylist()) {
            return;
        }
        if (PlayerState.repeatOne) {
            playSong(PlayerState.currentIndex);
        } else if (PlayerState.shuffle) {
            playSong(randomIndex());
        } else if (PlayerState.currentIndex + 1 < PlayerState.playlist.size()) {
            playSong(PlayerState.currentIndex + 1);
        } else if (PlayerState.repeatAll) {
            playSong(0);
        } else {
            pause();
        }
    }

    /** Goes back through the history; with none, to the song before in the list. */
    private void previous() {
        List<Integer> history = PlayerState.history;
        if (!loadPlaylist()) {
            return;
        }
        int n = PlayerState.playlist.size();
        if (history.size() > 1) {
            history.remove(history.size() - 1);
            playSong(history.get(history.size() - 1));
        } else {
            history.clear();
            playSong((PlayerState.currentIndex + n - 1) % n);
        }
    }

    /**
     * With nothing to play (a fresh process: the widget or the headset first), the store's songs
     * become the playing list at the saved song, else at the first. False when there are none.
     */
    private boolean loadPlaylist() {
        if (PlayerState.playlist.isEmpty()) {
            PlayerState.playlist.addAll(MusicUtils.getSongs(this, null));
            PlayerState.currentIndex = Math.max(0, PlayerState.playlist.indexOf(
                    MusicUtils.findSong(this, preferences.getLong("song_id", 0))));
        }
        return !PlayerState.playlist.isEmpty();
    }

    private void playShuffle() {
        if (PlayerState.playlist.isEmpty()) {
            return;
        }
        PlayerState.shuffle = true;
        preferences.edit().putBoolean("pref_shuffle", true).apply();
        // The new round starts with the song picked here.
        PlayerState.currentIndex = random.nextInt(PlayerState.playlist.size());
        PlayerState.reshuffle();
        playSong(PlayerState.currentIndex);
    }

    /** An index not in the history; once all are played a new round starts. */
    private int randomIndex() {
        if (unplayed().isEmpty()) {
            PlayerState.reshuffle();
        }
        List<Integer> left = unplayed();
        return left.isEmpty() ? PlayerState.currentIndex : left.get(random.nextInt(left.size()));
    }

    private List<Integer> unplayed() {
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < PlayerState.playlist.size(); i++) {
            if (!PlayerState.history.contains(i)) {
                left.add(i);
            }
        }
        return left;
    }

    /** Loads and starts playlist[index]; a file that fails sets playbackFailed and leaves it paused. */
    private void playSong(int index) {
        Song song = PlayerState.playlist.get(index);
        PlayerState.currentIndex = index;
        PlayerState.playingId = song.getId();
        loadedId = song.getId();
        List<Integer> history = PlayerState.history;
        if (history.isEmpty() || history.get(history.size() - 1) != index) {
            history.add(index);
        }
        while (history.size() > preferences.getInt("pref_num_of_song_history", 50)) {
            history.remove(0);
        }
        preferences.edit().putLong("song_id", song.getId()).apply();
        player.reset();
        try {
            player.setDataSource(song.getPath());
            player.prepare();
            player.start();
            playbackFailed = false;
            PlayerState.paused = false;
        } catch (Exception e) {
            AppLog.log("PlaybackService", "cannot play " + song.getPath() + ": " + e);
            playbackFailed = true;
            PlayerState.paused = true;
            Toast.makeText(this, R.string.cannot_play_song, Toast.LENGTH_SHORT).show();
        }
        notifyChange(true);
    }

    /** The player panel saved the end time under pref_sleep_time; playback pauses then. */
    private void startCountdown() {
        timerHandler.removeCallbacks(sleepTask);
        long delay = preferences.getLong("pref_sleep_time", 0) - System.currentTimeMillis();
        timerHandler.postDelayed(sleepTask, delay);
    }

    private void enableVisualizer() {
        if (visualizer != null) {
            return;
        }
        // 256 samples a capture, a size every device offers
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(256);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                VisualizerManager.getInstance().update(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    // shuffle on and off, as LockService.toggleShuffle
    private void toggleShuffle() {
        PlayerState.shuffle ^= true;
        preferences.edit().putBoolean("pref_shuffle", PlayerState.shuffle).apply();
        PlayerState.reshuffle();
        notifyChange(false);
    }

    // cycles as LockService.toggleRepeat: no repeat -> repeat all -> repeat one (both flags) -> no repeat
    private void toggleRepeat() {
        if (PlayerState.repeatAll) {
            PlayerState.repeatOne = !PlayerState.repeatOne;
            PlayerState.repeatAll = PlayerState.repeatOne;
        } else {
            PlayerState.repeatAll = true;
        }
        preferences.edit().putBoolean("pref_repeat_one", PlayerState.repeatOne)
                .putBoolean("pref_repeat_all", PlayerState.repeatAll).apply();
        notifyChange(false);
    }

    /** Widget, lock screen (what 1 song, what 2 play/pause) and the in-app listeners. */
    private void notifyChange(boolean songChanged) {
        AppWidgetManager.getInstance(this).updateAppWidget(new ComponentName(this, MusicWidgetProvider.class),
                MusicWidgetProvider.buildRemoteViews(this));
        if (LockService.handler != null) {
            LockService.handler.sendEmptyMessage(songChanged ? 1 : 2);
        }
        sendBroadcast(new Intent("action_playback_changed").setPackage(getPackageName()));
    }

    // read by the player panel; 0 while no song is loaded
    public int getDuration() {
        return playbackFailed || loadedId == -1 ? 0 : player.getDuration();
    }

    public int getPosition() {
        return getDuration() == 0 ? 0 : player.getCurrentPosition();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }
}
