/*
 * Hosts the main screen. onCreate applies the saved language, inflates the layout, and wires the
 * drawer toggle and six drawer items. It then paints the background from preferences and places
 * PlayerFragment in player_container and SongListFragment in content_layout. It also binds
 * PlaybackService, listens for "action_playback_changed", may start LockService, and loads a
 * full-screen ad. Screens shown in content_layout call back into its public methods; for example,
 * ColorFragment calls applyBackground after saving a colour. onDestroy undoes the receiver
 * registration and the binding made in onCreate.
 */
package com.calvetix.musicplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.fragment.AlbumDetailFragment;
import com.calvetix.musicplayer.fragment.AlbumListFragment;
import com.calvetix.musicplayer.fragment.ArtistDetailFragment;
import com.calvetix.musicplayer.fragment.ArtistListFragment;
import com.calvetix.musicplayer.fragment.PlayerFragment;
import com.calvetix.musicplayer.fragment.PlaylistFragment;
import com.calvetix.musicplayer.fragment.PlaylistSongsFragment;
import com.calvetix.musicplayer.fragment.SettingsFragment;
import com.calvetix.musicplayer.fragment.SongListFragment;
import com.calvetix.musicplayer.fragment.VisualizerFragment;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.service.LockService;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.util.PreferenceHelper;

import java.util.Locale;

/**
 * Main screen: a drawer of screens shown in content_layout over the chosen background, and the
 * player panel sliding up from the bottom.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public PlaybackService playbackService;
    public boolean serviceBound;
    public PlayerFragment playerFragment;
    public DrawerLayout drawerLayout;
    private MainDrawerToggle drawerToggle;
    private ImageView backgroundView;
    private InterstitialAd fullAd;
    /**
     * One connection object for the activity's life: unbindService in onDestroy must receive the
     * same instance that bindService got.
     */
    private final PlaybackConnection connection = new PlaybackConnection(this);

    /** The service tells of each song change and play/pause: the Songs list moves its highlight. */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen currently in content_layout is checked; any other screen ignores the
            // broadcast.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_layout);
            if (f instanceof SongListFragment) {
                ((SongListFragment) f).scrollToPlayingSong();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here for both the language and the lock-screen switch.
        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // The language chosen in Settings, applied before any view reads a string.
        String lang = prefs.getString("pref_language", null);
        // Null means no language was chosen in Settings, so the device locale stays in effect.
        if (lang != null) {
            Configuration config = getResources().getConfiguration();
            config.setLocale(new Locale(lang));
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            // The title was read from the manifest's label before the language was applied.
            setTitle(R.string.app_name);
        }
        // Inflation has to follow the locale change, so that the layout's strings resolve in the
        // chosen language.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle reacts to the drawer through the listener added next. syncState then sets the
        // toolbar icon to match whether the drawer is open or closed.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // These ids must exist in activity_main; each tap is handled by onClick below.
        int[] items = {R.id.nav_songs, R.id.nav_albums, R.id.nav_artists, R.id.nav_playlists, R.id.nav_visualizer, R.id.nav_settings};
        for (int id : items) {
            findViewById(id).setOnClickListener(this);
        }

        backgroundView = findViewById(R.id.iv_background);
        // backgroundView must be assigned first, because applyBackground draws into it.
        applyBackground();

        playerFragment = new PlayerFragment();
        // Both fragments go in one transaction that is not added to the back stack. That makes
        // them the base state that onClick's popBackStack returns to.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_container, playerFragment)
                .replace(R.id.content_layout, SongListFragment.newInstance())
                .commit();
        SlidingUpPanelLayout slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingPanelListener(this));
        // Opened from the widget's artwork: show the player at once.
        if ("action_expanded_panel".equals(getIntent().getAction())) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so playbackService is not yet set when onCreate returns.
        bindService(new Intent(this, PlaybackService.class), connection, BIND_AUTO_CREATE);
        // Uses the same action string that PlayerFragment listens for, so both react to each
        // playback change.
        registerReceiver(playbackReceiver, new IntentFilter("action_playback_changed"));
        // Off unless enabled in Settings. The service is started, not bound, so onDestroy does not
        // stop it.
        if (prefs.getBoolean("pref_enable_lock_screen", false)) {
            startService(new Intent(this, LockService.class));
        }
        // Loading starts at once, so showFullAd may find an ad ready at its first call.
        fullAd = new InterstitialAd(this);
        fullAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        fullAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding made in onCreate, which always runs both, so each
        // call here has something to release.
        unregisterReceiver(playbackReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up tap to open or close the drawer; any other item gets the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Drawer items. Songs goes back to the list the screen started with; the others open over it,
     * so Back (and the toolbars' back arrows) return to it.
     */
    @Override
    public void onClick(View v) {
        // The drawer closes for every item, Songs included.
        drawerLayout.closeDrawers();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment;
        // nav_songs falls to default. Example: Albums then Artists leaves two back-stack entries,
        // so Back returns to Albums. Albums then Songs pops every entry, so the original
        // SongListFragment shows again.
        switch (v.getId()) {
            case R.id.nav_albums:
                fragment = AlbumListFragment.newInstance();
                break;
            case R.id.nav_artists:
                fragment = ArtistListFragment.newInstance();
                break;
            case R.id.nav_playlists:
                fragment = PlaylistFragment.newInstance();
                break;
            case R.id.nav_visualizer:
                fragment = new VisualizerFragment();
                break;
            case R.id.nav_settings:
                fragment = SettingsFragment.newInstance();
                break;
            default:
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
        }
        // Each non-Songs screen replaces the current one and adds an unnamed back-stack entry.
        fm.beginTransaction().replace(R.id.content_layout, fragment).addToBackStack(null).commit();
    }

    /**
     * Shows the full-screen ad when one is loaded, and asks for the next.
     */
    public void showFullAd() {
        // With no ad loaded nothing is shown, but a new load is requested either way.
        if (fullAd.isLoaded()) {
            fullAd.show();
        }
        fullAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A song was renamed or deleted (removed) in one list: the screen shown follows it.
     */
    public void onSongChanged(Song song, boolean removed) {
        // Only the screen currently shown is updated. The detail screens get !removed: true for a
        // rename, false for a delete.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (f instanceof SongListFragment) {
            ((SongListFragment) f).refreshSongs();
        } else if (f instanceof AlbumDetailFragment) {
            ((AlbumDetailFragment) f).refreshSong(song, !removed);
        } else if (f instanceof ArtistDetailFragment) {
            ((ArtistDetailFragment) f).refreshSong(song, !removed);
        } else if (f instanceof PlaylistSongsFragment) {
            ((PlaylistSongsFragment) f).refreshSong(song, !removed);
        }
    }

    /**
     * A playlist was made: a shown Playlists screen rebuilds its view, which loads the list again.
     */
    public void refreshPlaylistView() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (f instanceof PlaylistFragment) {
            // Detaching and re-attaching destroys and recreates the fragment's view on the same
            // instance; any other screen is left alone.
            getSupportFragmentManager().beginTransaction().detach(f).attach(f).commit();
        }
    }

    /**
     * Shows the background chosen in Settings: a built-in picture, else a saved picture, else a
     * colour.
     */
    public void applyBackground() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(this);
        // 0 means no built-in picture; ColorFragment writes 0 to clear it. Example: pref_wallpaper
        // 0 and no saved path leads to the saved colour, or Color.DKGRAY if none was saved.
        int wallpaper = prefs.getInt("pref_wallpaper", 0);
        String path = prefs.getString("pref_wallpaper_path", null);
        if (wallpaper != 0) {
            backgroundView.setImageResource(wallpaper);
        } else if (path != null) {
            // Reached only when no built-in picture is set; the path is decoded on the main thread
            // at each call.
            backgroundView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            backgroundView.setImageDrawable(new ColorDrawable(prefs.getInt("pref_background_color", Color.DKGRAY)));
        }
    }
}
