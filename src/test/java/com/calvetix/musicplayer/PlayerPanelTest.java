/*
 * Robolectric tests of PlayerFragment, hosted alone in a plain AppCompatActivity with two loaded
 * songs. They check that its text follows PlayerState and a started PlaybackService, and that each
 * button starts the service with its action. They also check that the volume and sleep-timer
 * dialogs act on the music stream and the saved preferences. clickForAction reads the
 * started-service record, so each call takes the next entry.
 */
package com.calvetix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.calvetix.musicplayer.fragment.PlayerFragment;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    private PlayerFragment panel;

    @Before
    public void setUp() {
        TestMedia.setUp();
        TestMedia.addSong("One", "Ann", "First");
        TestMedia.addSong("Two", "Bob", "First");
        TestMedia.loadSongs();
        // A bare activity is enough. The fragment goes into android.R.id.content, and commitNow
        // makes its views exist before any test looks them up.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        panel = new PlayerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clickForAction(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        // Null when the click started no service; each call consumes one entry from the
        // started-service queue.
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void panelFollowsTheSongAndPosition() {
        // Before any service runs, the panel shows the song at index 0.
        assertEquals("One", text(R.id.song_title));
        // Index 1 is set before the service's play command, so the panel must move to 'Two'.
        PlayerState.currentIndex = 1;
        PlaybackService service = Robolectric.buildService(PlaybackService.class,
                new Intent("action_play")).create().startCommand(0, 1).get();
        panel.setPlaybackService(service);
        // 5.5 s of clock time. The position shows whole seconds, so it reads 0:05, and the song
        // length shows as 3:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("Two", text(R.id.song_title));
        assertEquals("0:05", text(R.id.text_position));
        assertEquals("3:00", text(R.id.text_duration));
    }

    @Test
    public void buttonsSendTheirActions() {
        // The shuffle and repeat buttons send the same actions as the widget.
        assertEquals("action_play", clickForAction(R.id.btn_play_pause));
        assertEquals("action_next", clickForAction(R.id.btn_next_song));
        assertEquals("action_previous", clickForAction(R.id.btn_pre_song));
        assertEquals("action_play_shuffle_widget", clickForAction(R.id.btn_shuffle));
        assertEquals("action_play_repeat_widget", clickForAction(R.id.btn_repeat));
    }

    @Test
    public void volumeDialogStepsTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The dialog's seek bar must open at this level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        clickForAction(R.id.btn_volume);
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar_volume);
        assertEquals(5, seekBar.getProgress());
        // Moving the seek bar sets the music stream volume directly.
        seekBar.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timerSavesEndTimeAndCountsDown() {
        clickForAction(R.id.btn_timer);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Taken just before the click, so the saved end time can be bounded.
        long now = System.currentTimeMillis();
        // Item 0 is the 15-minute choice, so the saved end lies in [now + 15 min, now + 16 min).
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        long end = PreferenceHelper.getPreferences(app).getLong("pref_sleep_time", 0);
        assertTrue(end >= now + 15 * 60000 && end < now + 16 * 60000);
        // Saving the time also starts the service countdown.
        assertEquals("action_time_countdown", shadowOf(app).getNextStartedService().getAction());
    }
}
