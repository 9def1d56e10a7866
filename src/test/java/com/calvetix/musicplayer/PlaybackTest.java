/*
 * Robolectric tests that drive PlaybackService through start-command intents and check the effects
 * on PlayerState, saved preferences, the shadow media player, broadcasts, toasts and widget views.
 * setUp loads three songs, hooks MediaPlayer creation so player follows the newest player, and
 * creates the service without starting it. Tests call send or play, which start a command and
 * drain the main looper. They call idleFor to move the clock, so playback positions advance and
 * songs run to their end. PlayerState is static and shared with the service, so tests write its
 * fields directly, as the Songs screen would.
 */
package com.calvetix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.receiver.MusicWidgetProvider;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PlaybackService> service;
    /**
     * Shadow of the most recently created MediaPlayer, set by the creation listener; null until
     * the service builds one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        TestMedia.setUp();
        // A1 and B2 share the album 'First' and C3 has 'Second'. The tests rely on indices 0 to 2
        // following this order.
        TestMedia.addSong("A1", "Ann", "First");
        TestMedia.addSong("B2", "Bob", "First");
        TestMedia.addSong("C3", "Cid", "Second");
        TestMedia.loadSongs();
        // If the service replaces its player, later assertions follow the new one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // create() only runs onCreate; nothing plays until a command is started.
        service = Robolectric.buildService(PlaybackService.class).create();
    }

    private void send(String action) {
        // Every command uses startId 1; idle then runs what the command posted to the main looper.
        service.withIntent(new Intent(action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // as a tap in Songs
    private void play(int index) {
        PlayerState.playingIndex = index;
        // The index and the id are both written because the intent carries no extras, so the
        // service reads the choice from shared state.
        PlayerState.playingId = PlayerState.songs.get(index).getId();
        send("action_play");
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due, including
        // delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playStartsTheChosenSong() {
        play(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The player must be pointed at the chosen song's path, not the first song's.
        assertEquals(DataSource.toDataSource(PlayerState.songs.get(1).getPath()), player.getDataSource());
        assertFalse(PlayerState.paused);
        // The playing id is persisted under song_id, which
        // widgetPlayInAFreshProcessPlaysTheSavedSong reads back.
        assertEquals(PlayerState.songs.get(1).getId(), PreferenceHelper.getPreferences(app).getLong("song_id", 0));
        assertEquals(Arrays.asList(1), PlayerState.history);
        // playback_changed must be the first broadcast the play command sends.
        assertEquals("action_playback_changed", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void pauseThenPlayResumesWhereItStopped() {
        play(0);
        // Ten seconds of playback, so a restart from zero would show in the position.
        idleFor(10000);
        send("action_pause");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertTrue(PlayerState.paused);
        send("action_play");
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // At least 10000 ms means play resumed the paused player instead of restarting the song.
        assertTrue(player.getCurrentPositionRaw() >= 10000);
    }

    @Test
    public void nextGoesDownTheListAndStopsAtTheEnd() {
        play(1);
        send("action_next");
        assertEquals(2, PlayerState.currentIndex);
        send("action_next");
        // With no repeat set, next at the last index stays on 2 and pauses instead of wrapping.
        assertEquals(2, PlayerState.currentIndex);
        assertTrue(PlayerState.paused);
    }

    @Test
    public void repeatAllWrapsAtTheEnd() {
        PlayerState.repeatAll = true;
        play(2);
        // 180000 ms is the length the panel test shows as 3:00. So the last song completes, and
        // repeat-all wraps to index 0 and keeps playing.
        idleFor(180000);
        assertEquals(0, PlayerState.currentIndex);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void repeatOneMessageReplaysTheSong() {
        // as LockService.toggleRepeat does
        PreferenceHelper.getPreferences(app).edit().putBoolean("pref_repeat_one", true)
                .putBoolean("pref_repeat_all", true).apply();
        // The preferences are applied first and the message is posted before play. So the service
        // has the repeat setting by the time the song ends.
        PlaybackService.instanceHandler.obtainMessage(10, true).sendToTarget();
        play(1);
        idleFor(180000);
        // Both the completion and an explicit next stay on index 1 while repeat-one is on.
        send("action_next");
        assertTrue(PlayerState.repeatOne);
        assertEquals(1, PlayerState.currentIndex);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void previousGoesBackThroughHistory() {
        play(0);
        play(2);
        // History is [0, 2] here. The first previous steps back to 0, and a second previous lands
        // on 2 again.
        send("action_previous");
        assertEquals(0, PlayerState.currentIndex);
        send("action_previous");
        assertEquals(2, PlayerState.currentIndex);
    }

    @Test
    public void historyKeepsOnlyTheSavedNumberOfSongs() {
        // With a limit of 2, the three plays 0, 1 and 2 drop the oldest, leaving [1, 2].
        PreferenceHelper.getPreferences(app).edit().putInt("pref_num_of_song_history", 2).apply();
        play(0);
        play(1);
        play(2);
        assertEquals(Arrays.asList(1, 2), PlayerState.history);
    }

    @Test
    public void playShuffleVisitsEverySongOnce() {
        // Starts shuffle play with nothing chosen; it turns shuffle on in both PlayerState and
        // preferences.
        send("action_play_shuffle");
        assertTrue(PlayerState.shuffle);
        assertTrue(PreferenceHelper.getPreferences(app).getBoolean("pref_shuffle", false));
        send("action_next");
        send("action_next");
        // Compared as sets: across the shuffle play and two nexts, history must reach all three
        // indices.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(PlayerState.history));
    }

    @Test
    public void sleepTimerPausesWhenTheSavedTimeIsUp() {
        play(0);
        PreferenceHelper.getPreferences(app).edit()
                .putLong("pref_sleep_time", System.currentTimeMillis() + 60000).apply();
        // Starts the countdown. The checks at 59 s and 61 s bracket the 60 s end, so the pause
        // must come from the timer.
        send("action_time_countdown");
        idleFor(59000);
        assertFalse(PlayerState.paused);
        idleFor(2000);
        assertTrue(PlayerState.paused);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void widgetButtonsToggleShuffleAndCycleRepeat() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(app);
        // The widget actions change the saved preferences. Repeat cycles through off, all, one and
        // back to off, as the three sends below check.
        send("action_play_shuffle_widget");
        assertTrue(prefs.getBoolean("pref_shuffle", false));
        send("action_play_repeat_widget");
        assertTrue(prefs.getBoolean("pref_repeat_all", false) && !prefs.getBoolean("pref_repeat_one", false));
        send("action_play_repeat_widget");
        assertTrue(prefs.getBoolean("pref_repeat_one", false));
        send("action_play_repeat_widget");
        assertFalse(PlayerState.repeatAll || PlayerState.repeatOne);
    }

    @Test
    public void unplayableFileSetsPlaybackFailed() {
        // A song whose path has no file, appended as index 3 so the loaded songs keep their
        // indices.
        PlayerState.songs.add(new Song(99, "Broken", "Nobody", "None", "/nowhere/broken.mp3"));
        play(3);
        assertTrue(PlaybackService.playbackFailed);
        assertTrue(PlayerState.paused);
        // The failure shows the cannot_play_song toast and leaves playback paused.
        assertEquals(app.getString(R.string.cannot_play_song), ShadowToast.getTextOfLatestToast());
    }

    private String widgetTitle() {
        // Builds the widget's RemoteViews and inflates them into a throwaway parent to read the
        // shown title.
        return ((TextView) MusicWidgetProvider.buildRemoteViews(app).apply(app, new FrameLayout(app))
                .findViewById(R.id.song_title)).getText().toString();
    }

    @Test
    public void widgetShowsThePlayingSongOrNoSong() {
        // With an empty playlist the widget shows the no-song text.
        PlayerState.playlist.clear();
        assertEquals(app.getString(R.string.no_song_selected), widgetTitle());
        play(2);
        assertEquals("C3", widgetTitle());
    }

    @Test
    public void widgetPlayInAFreshProcessPlaysTheSavedSong() {
        long saved = PlayerState.songs.get(1).getId();
        // Both lists are emptied so the service starts with only the saved song_id to go on.
        PlayerState.songs.clear();
        PlayerState.playlist.clear();
        PreferenceHelper.getPreferences(app).edit().putLong("song_id", saved).apply();
        // Clicking the inflated play button fires its pending intent, which records a service
        // start.
        MusicWidgetProvider.buildRemoteViews(app).apply(app, new FrameLayout(app)).findViewById(R.id.btn_play).performClick();
        // That recorded intent is handed to the existing controller, as the system would deliver
        // it.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // The service must have found the songs again and picked the saved id.
        assertEquals(saved, PlayerState.playingId);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void previousInAFreshProcessWithNothingSavedPlaysTheLastSong() {
        // The last loaded song; with no saved id, previous must fall back to it.
        long last = PlayerState.songs.get(2).getId();
        PlayerState.songs.clear();
        PlayerState.playlist.clear();
        send("action_previous");
        assertEquals(last, PlayerState.playingId);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private void press(int times) {
        for (int i = 0; i < times; i++) {
            // Each press is an ordered MEDIA_BUTTON broadcast of a headset-hook key-down, sent 100
            // ms apart.
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
            idleFor(100);
        }
        // The extra 500 ms lets any pending press handling run before the caller checks.
        idleFor(500);
    }

    @Test
    public void headsetOnePressTogglesTwoSkip() {
        press(1);
        // One press starts the service with play; two quick presses send next.
        assertEquals("action_play", shadowOf(app).getNextStartedService().getAction());
        press(2);
        assertEquals("action_next", shadowOf(app).getNextStartedService().getAction());
    }
}
