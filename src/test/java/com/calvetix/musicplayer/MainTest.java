/*
 * Robolectric tests of app start-up and the main screen: first-run defaults, the splash path from
 * storage permission and song loading into MainActivity, drawer navigation, list updates after
 * playback broadcasts and song changes, new playlists and the lock-screen service. setUp gives
 * each test fresh media, and the static helpers idle, main, content and started build and inspect
 * activities; SettingsTest calls them too. Work posted to the main looper runs only when idle is
 * called. So every step that posts, such as clicks, broadcasts and fragment commits, is followed
 * by idle before its result is checked.
 */
package com.calvetix.musicplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.activity.SplashActivity;
import com.calvetix.musicplayer.fragment.*;
import com.calvetix.musicplayer.service.LockService;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.karumi.dexter.DexterActivity;
import com.mednewapp.mp3.playermusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Built for each test instance before setUp runs. The cast requires the test application to be
     * MyApplication, whose onCreate the first test calls directly.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceHelper.getPreferences(app);

    @Before
    public void setUp() {
        // Real binder for PlaybackConnection; AsyncTasks run at once.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Media is reset before the two songs are added. 'First' and 'Second' differ, so each
        // album built from them holds one song, which deletedSongLeavesTheAlbum counts on.
        TestMedia.setUp();
        TestMedia.addSong("One", "Ann", "First");
        TestMedia.addSong("Two", "Bob", "Second");
    }

    static void idle() {
        // Runs every task already due on the paused main looper without moving the clock, so
        // delayed callbacks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        // setup() takes the activity through create, start, resume and becoming visible. idle then
        // runs what those steps posted, so callers see a settled screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static Fragment content(MainActivity main) {
        // The screen fragment now held in content_layout; each drawer click replaces it.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    static boolean started(Class<?> service) {
        // True when any service start recorded on the application names the given class. Start
        // order and extras are ignored, and reading the record does not consume it.
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> service.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void firstStartWritesDefaultsOnce() {
        // TestMedia.setUp cleared what the start wrote.
        app.onCreate();
        // The read defaults to false, so true can only come from the first onCreate writing it.
        assertTrue(prefs.getBoolean("pref_is_grid", false));
        // Overwrite the written default and rerun onCreate; the read below defaults to true, so
        // false proves the second start did not write the defaults again.
        prefs.edit().putBoolean("pref_is_grid", false).commit();
        app.onCreate();
        assertFalse(prefs.getBoolean("pref_is_grid", true));
        // onCreate also initialises the ImageLoader singleton.
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void splashLoadsSongsAndOpensMainOnce() {
        // Both storage permissions are granted up front, so the splash goes straight to loading
        // songs without a prompt.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Committed before the splash starts, so the loaded PlayerState picks up shuffle and
        // repeat-all while repeat-one stays off.
        prefs.edit().putBoolean("pref_shuffle", true).putBoolean("pref_repeat_all", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).setAction("action_expanded_panel")).setup().get();
        // Lets the loading result reach the main thread and the next screen be requested.
        idle();
        assertEquals(2, PlayerState.songs.size());
        assertTrue(PlayerState.shuffle && PlayerState.repeatAll && !PlayerState.repeatOne);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // A second start request would show up here; null proves MainActivity is opened just once.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // Building MainActivity from the very intent the splash sent carries its action across,
        // and that action must leave the sliding panel expanded.
        SlidingUpPanelLayout panel = Robolectric.buildActivity(MainActivity.class, intent).setup().get()
                .findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
    }

    @Test
    public void refusedStorageClosesTheSplash() {
        // With no permissions granted, the splash hands off to Dexter's own activity, which is the
        // first started activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Both permissions come back as -1, the platform's denied value.
        dexter.onRequestPermissionsResult(42, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        idle();
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog that follows the denial must close the splash.
        idle();
        assertTrue(splash.isFinishing());
        // It also must not open MainActivity or any other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = main();
        // Binding is already complete when main() returns, so it finishes within the idle that
        // main() runs.
        assertTrue(main.serviceBound);
        assertTrue(content(main) instanceof SongListFragment);
        // items and screens are parallel arrays. The last item returns to Songs, the screen shown
        // at start.
        int[] items = {R.id.nav_albums, R.id.nav_artists, R.id.nav_playlists, R.id.nav_visualizer, R.id.nav_settings, R.id.nav_songs};
        Class<?>[] screens = {AlbumListFragment.class, ArtistListFragment.class, PlaylistFragment.class,
                VisualizerFragment.class, SettingsFragment.class, SongListFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            idle();
            assertEquals(screens[i], content(main).getClass());
        }
        // Switching screens adds no back-stack entries.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void playbackChangeHighlightsRow() {
        // loadSongs fills PlayerState.songs in the order the songs were added, so index 1 is
        // 'Two'.
        TestMedia.loadSongs();
        MainActivity main = main();
        PlayerState.playingId = PlayerState.songs.get(1).getId();
        // setPackage makes the broadcast explicit to this app. The list redraws on it, and the row
        // at adapter position 1 must take the accent colour.
        app.sendBroadcast(new Intent("action_playback_changed").setPackage(app.getPackageName()));
        idle();
        RecyclerView list = main.findViewById(R.id.rv_list_songs);
        TextView row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_title);
        assertEquals(main.getColor(R.color.colorAccent), row.getCurrentTextColor());
    }

    @Test
    public void deletedSongLeavesTheAlbum() {
        TestMedia.loadSongs();
        MainActivity main = main();
        // Replaces the screen with the detail of the first album, opened by id with 'First' as its
        // title; idle below runs the commit.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
                AlbumDetailFragment.newInstance(MusicUtils.getAlbums(app).get(0).getId(), "First")).commit();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_list_songs);
        assertEquals(1, list.getAdapter().getItemCount());
        // No idle follows, so the adapter must drop the song within onSongChanged itself.
        main.onSongChanged(PlayerState.songs.get(0), true);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void newPlaylistShows() {
        MainActivity main = main();
        main.findViewById(R.id.nav_playlists).performClick();
        idle();
        // The playlist is created after the screen is open, so it appears only once
        // refreshPlaylistView reloads the list.
        MusicUtils.createPlaylist(app, "Mix", TestMedia.addSong("Three", "Cid", "Third"));
        main.refreshPlaylistView();
        idle();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void lockScreenStartsWhenOn() {
        // Committed before main(), so start-up reads it and starts LockService.
        prefs.edit().putBoolean("pref_enable_lock_screen", true).commit();
        main();
        assertTrue(started(LockService.class));
    }
}
