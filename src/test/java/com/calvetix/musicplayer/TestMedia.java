/*
 * Sets up Robolectric media fixtures. setUp registers the stub media store under the "media"
 * authority, resets the statically imported PlayerState fields and clears the app's preferences.
 * addSong inserts rows through that provider, so it must run after setUp. loadSongs reads the rows
 * back through MusicUtils.getSongs, so it belongs after the addSong calls.
 */
package com.calvetix.musicplayer;

import static android.provider.MediaStore.Audio.Media.*;
import static com.calvetix.musicplayer.util.PlayerState.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.ContentUris;
import android.content.ContentValues;
import com.calvetix.musicplayer.stubs.MediaStoreProvider;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.nio.file.Files;

/** A fresh media store, PlayerState and prefs; songs are files; loadSongs plays the full list. */
class TestMedia {
    static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        songs.clear();
        playlist.clear();
        history.clear();
        playingIndex = currentIndex = 0;
        playingId = -1;
        queueActive = shuffle = repeatAll = repeatOne = false;
        paused = true;
        PreferenceHelper.getPreferences(getApplication()).edit().clear().commit();
    }

    static long addSong(String title, String artist, String album) {
        // The title becomes the file name, so two songs with one title share a file and the second
        // write overwrites the first.
        File f = new File(getApplication().getFilesDir(), "music/" + title + ".mp3");
        f.getParentFile().mkdirs();
        try {
            // The eight bytes are never decoded as audio; playback under Robolectric takes its
            // length from the media info registered below.
            Files.write(f.toPath(), new byte[8]);
        } catch (Exception e) {
            // An unchecked Error lets an IO failure fail the test without throws clauses on every
            // caller.
            throw new Error(e);
        }
        ContentValues v = new ContentValues();
        v.put(TITLE, title);
        v.put(ARTIST, artist);
        v.put(ALBUM, album);
        v.put(DATA, f.getPath());
        v.put(IS_MUSIC, 1);
        // MediaInfo(180000, 0) gives a 180000 ms (three minute) duration and no preparation delay
        // for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // If insert returned null, parseId would throw here instead of returning an id.
        return ContentUris.parseId(getApplication().getContentResolver().insert(EXTERNAL_CONTENT_URI, v));
    }

    static void loadSongs() {
        songs.clear();
        songs.addAll(MusicUtils.getSongs(getApplication(), null));
        playlist.clear();
        // The playlist copies the songs in the same order.
        playlist.addAll(songs);
    }
}
