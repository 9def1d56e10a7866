/*
 * Checks MusicUtils, PreferenceHelper and FileUtils against the media store that TestMedia
 * provides under Robolectric. Before each test, setUp calls TestMedia.setUp and adds three songs,
 * keeping their ids. Every test then reads or changes the library through the utilities and
 * compares the answers with those ids, titles and counts. The playing-list test also reads
 * PlayerState and the service start that playSongs causes.
 */
package com.calvetix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import androidx.appcompat.app.AlertDialog;

import com.calvetix.musicplayer.model.Album;
import com.calvetix.musicplayer.model.Artist;
import com.calvetix.musicplayer.model.Playlist;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.FileUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ids of Alpha (Ann, album First), Beta (Ann, Second) and Gamma (Bob, First), in the order
     * setUp adds them.
     */
    private long a, b, c;

    @Before
    public void setUp() {
        TestMedia.setUp();
        a = TestMedia.addSong("Alpha", "Ann", "First");
        b = TestMedia.addSong("Beta", "Ann", "Second");
        c = TestMedia.addSong("Gamma", "Bob", "First");
    }

    @Test
    public void songsAlbumsAndArtistsComeFromTheStore() {
        // Album First holds Alpha and Gamma, so the asserts expect it first with 2 tracks, and its
        // songs come back as a then c.
        List<Album> albums = MusicUtils.getAlbums(app);
        assertEquals("First", albums.get(0).getTitle());
        assertEquals(2, albums.get(0).getNumberOfTracks());
        List<Song> first = MusicUtils.getSongs(app, "album_id = " + albums.get(0).getId());
        assertEquals(Arrays.asList(a, c), Arrays.asList(first.get(0).getId(), first.get(1).getId()));
        // Ann has Alpha and Beta, so 2 tracks; Bob has only Gamma, so 1.
        List<Artist> artists = MusicUtils.getArtists(app);
        assertEquals("Ann", artists.get(0).getName());
        assertEquals(2, artists.get(0).getNumberOfTracks());
        assertEquals(1, artists.get(1).getNumberOfTracks());
        // No song was added with id 99, so the lookup yields null.
        assertNull(MusicUtils.findSong(app, 99));
    }

    @Test
    public void playlistsAreCreatedFilledRenamedAndDeleted() {
        long id = MusicUtils.createPlaylist(app, "Mix", c);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog lists the playlists, and item 0 is Mix, the only one. The later order c, a, b
        // shows that artist 1's songs, a and b, are appended after c.
        MusicUtils.addToPlaylist(activity, MusicUtils.getSongs(app, "artist_id = 1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("Added to Mix", ShadowToast.getTextOfLatestToast());
        List<Song> songs = MusicUtils.getPlaylistSongs(app, id);
        assertEquals(Arrays.asList(c, a, b), Arrays.asList(songs.get(0).getId(), songs.get(1).getId(), songs.get(2).getId()));
        // updatePlaylistName and deletePlaylist report how many rows they changed, so the second
        // delete, of a playlist already gone, gives 0.
        assertEquals(1, MusicUtils.updatePlaylistName(app, id, "Best"));
        Playlist playlist = MusicUtils.getPlaylists(app).get(0);
        assertEquals("Best", playlist.getName());
        assertEquals(3, playlist.getNumberOfSongs());
        assertEquals(1, MusicUtils.deletePlaylist(app, id));
        assertEquals(0, MusicUtils.deletePlaylist(app, id));
        // A new playlist never takes over the members of a deleted one.
        assertEquals(1, MusicUtils.getPlaylistSongs(app, MusicUtils.createPlaylist(app, "New", a)).size());
    }

    @Test
    public void playSongsMakesTheListThePlayingListAndQueueAppends() {
        // playing keeps the list object from before playSongs. The asserts show that its contents
        // become album and that addToQueue then appends Bob's Gamma to that same object.
        TestMedia.loadSongs();
        List<Song> playing = PlayerState.playlist;
        List<Song> album = MusicUtils.getSongs(app, "album_id = 2");
        // Album 2 must be Second, the only album holding Beta, so b plays at index 0 with the
        // queue active, and the service is started with action_play.
        MusicUtils.playSongs(app, album, 2, 5);
        assertEquals(album, playing);
        assertEquals(b, PlayerState.playingId);
        assertEquals(0, PlayerState.currentIndex);
        assertTrue(PlayerState.queueActive);
        assertEquals("action_play", shadowOf(app).getNextStartedService().getAction());
        MusicUtils.addToQueue(app, MusicUtils.getSongs(app, "artist_id = 2"));
        assertEquals(Arrays.asList(b, c), Arrays.asList(playing.get(0).getId(), playing.get(1).getId()));
    }

    @Test
    public void removedAndRenamedSongsChangeInTheStore() {
        // updateSong writes the new title and path back, so a fresh findSong sees them; Delta sits
        // at index 1 of all songs.
        Song song = MusicUtils.findSong(app, b);
        song.setTitle("Delta");
        song.setPath("/music/Delta.mp3");
        PreferenceHelper.updateSong(app, song);
        assertEquals("/music/Delta.mp3", MusicUtils.findSong(app, b).getPath());
        assertEquals("Delta", MusicUtils.getSongs(app, null).get(1).getTitle());
        // removeSong deletes Alpha's row, leaving Beta and Gamma.
        PreferenceHelper.removeSong(app, a);
        assertNull(MusicUtils.findSong(app, a));
        assertEquals(2, MusicUtils.getSongs(app, null).size());
    }

    @Test
    public void picturesAreReadOnlyWhenTheyExist() throws Exception {
        // No art file exists yet, so no bitmap is decoded.
        assertNull(MusicUtils.loadBitmap(app, a));
        // The 4x4 PNG written here is the picture loadBitmap finds for c, which is in the same
        // album as a. It is also the content the album-art Uri of 1 serves, as the length check
        // shows.
        File art = new File(app.getFilesDir(), "albumart/1");
        art.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(MusicUtils.loadBitmap(app, c));
        // copyWallpaper returns the path of a copy that exists, and it throws IOException for a
        // source that doesn't.
        assertTrue(new File(PreferenceHelper.copyWallpaper(app, art.getPath(), true)).exists());
        assertThrows(IOException.class, () -> PreferenceHelper.copyWallpaper(app, "/no/such.png", false));
        // A content Uri without a _data column is copied into the cache.
        String copy = FileUtils.getPathFromUri(app, MusicUtils.getAlbumArtUri(1));
        assertEquals(art.length(), new File(copy).length());
        // A media Uri resolves to the song's stored path, and a file Uri resolves to its own path.
        assertEquals(MusicUtils.findSong(app, a).getPath(),
                FileUtils.getPathFromUri(app, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, a)));
        assertEquals("/x/y.png", FileUtils.getPathFromUri(app, Uri.parse("file:///x/y.png")));
    }

    @Test
    public void indexForStaysInRange() {
        // "polygenelubricants" hashes to Integer.MIN_VALUE, whose absolute value is negative.
        for (String title : new String[]{null, "", "polygenelubricants", "Alpha"}) {
            // Every title, including null and one whose hash is Integer.MIN_VALUE, must map into 0
            // to 3.
            int index = PreferenceHelper.indexFor(title, 4);
            assertTrue(index >= 0 && index < 4);
        }
    }
}
