package com.calvetix.musicplayer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.model.Album;
import com.calvetix.musicplayer.model.Artist;
import com.calvetix.musicplayer.model.Playlist;
import com.calvetix.musicplayer.model.Song;
import com.mednewapp.mp3.playermusic.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's way into the media store: songs, albums, artists and playlists, the playing list they
 * become, and the artwork URIs of albums and songs.
 */
public class MusicUtils {
    private static final String[] SONG_COLUMNS = {Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ARTIST,
            Audio.Media.ALBUM, Audio.Media.DATA};

    /** Music in the store by title; selection is plain SQL such as "album_id = 42", null for all. */
    public static List<Song> getSongs(Context context, String selection) {
        return songs(context, Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
                DatabaseUtils.concatenateWhere(Audio.Media.IS_MUSIC + " != 0", selection), Audio.Media.TITLE);
    }

    /** The song with that id, or null when the store has none. */
    public static Song findSong(Context context, long id) {
        List<Song> songs = songs(context, ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, id),
                SONG_COLUMNS, null, null);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** A playlist's songs in play order; a member's AUDIO_ID is the song's id. */
    public static List<Song> getPlaylistSongs(Context context, long playlistId) {
        String[] columns = SONG_COLUMNS.clone();
        columns[0] = Audio.Playlists.Members.AUDIO_ID;
        return songs(context, members(playlistId), columns, null, Audio.Playlists.Members.PLAY_ORDER);
    }

    // Reads rows of id, title, artist, album and path.
    private static List<Song> songs(Context context, Uri uri, String[] columns, String selection, String order) {
        List<Song> songs = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, columns, selection, null, order)) {
            while (c != null && c.moveToNext()) {
                songs.add(new Song(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        }
        return songs;
    }

    public static List<Album> getAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.ARTIST, Audio.Albums.NUMBER_OF_SONGS},
                null, null, Audio.Albums.ALBUM)) {
            while (c != null && c.moveToNext()) {
                albums.add(new Album(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return albums;
    }

    public static List<Artist> getArtists(Context context) {
        List<Artist> artists = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{
                Audio.Artists._ID, Audio.Artists.ARTIST, Audio.Artists.NUMBER_OF_TRACKS}, null, null, Audio.Artists.ARTIST)) {
            while (c != null && c.moveToNext()) {
                artists.add(new Artist(c.getLong(0), c.getString(1), c.getInt(2)));
            }
        }
        return artists;
    }

    /** Playlists by name, each counting its songs. */
    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{
                Audio.Playlists._ID, Audio.Playlists.NAME}, null, null, Audio.Playlists.NAME)) {
            while (c != null && c.moveToNext()) {
                playlists.add(new Playlist(c.getLong(0), c.getString(1), getPlaylistSongs(context, c.getLong(0)).size()));
            }
        }
        return playlists;
    }

    /** A new playlist holding one song; returns its id. */
    public static long createPlaylist(Context context, String name, long songId) {
        ContentValues values = new ContentValues();
        values.put(Audio.Playlists.NAME, name);
        long id = ContentUris.parseId(context.getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        addMember(context.getContentResolver(), id, songId, 0);
        return id;
    }

    /** Returns the number of playlists deleted. */
    public static int deletePlaylist(Context context, long playlistId) {
        return context.getContentResolver().delete(playlist(playlistId), null, null);
    }

    /** Returns the number of playlists renamed. */
    public static int updatePlaylistName(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put(Audio.Playlists.NAME, name);
        return context.getContentResolver().update(playlist(playlistId), values, null, null);
    }

    private static Uri playlist(long playlistId) {
        return ContentUris.withAppendedId(Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
    }

    private static Uri members(long playlistId) {
        return Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    /** Puts the song into the playlist at play order `order`. */
    public static void addMember(ContentResolver resolver, long playlistId, long songId, int order) {
        ContentValues values = new ContentValues();
        values.put(Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(Audio.Playlists.Members.PLAY_ORDER, order);
        resolver.insert(members(playlistId), values);
    }

    /** The user picks one of the playlists, and the songs are added at its end. */
    public static void addToPlaylist(Activity activity, List<Song> songs) {
        List<Playlist> playlists = getPlaylists(activity);
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.title_choose_playlist)
                .setItems(names, (dialog, which) -> {
                    Playlist playlist = playlists.get(which);
                    int order = playlist.getNumberOfSongs();
                    for (Song song : songs) {
                        addMember(activity.getContentResolver(), playlist.getId(), song.getId(), order++);
                    }
                    ToastUtils.show(activity, activity.getString(R.string.msg_songs_added_to_playlist, names[which]),
                            Toast.LENGTH_SHORT);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Appends the songs to the playing list, which then plays as a queue. */
    public static void addToQueue(Context context, List<Song> songs) {
        PlayerState.playlist.addAll(songs);
        PlayerState.queueActive = true;
    }

    /**
     * Makes the list (of playlist listId for listType 3, artist 4 or album 5) the playing list
     * and plays it from its first song. Old history indices point into the old list, so they go.
     */
    public static void playSongs(Context context, List<Song> list, long listId, int listType) {
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(list);
        PlayerState.history.clear();
        PlayerState.currentIndex = 0;
        PlayerState.playingId = list.get(0).getId();
        PlayerState.queueActive = true;
        PlaybackActions.play(context);
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** The artwork of a song (its album's). */
    public static Uri getSongArtUri(long songId) {
        return Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
    }

    /** The song's artwork, or null when the store has none. */
    public static Bitmap loadBitmap(Context context, long songId) {
        try (InputStream in = context.getContentResolver().openInputStream(getSongArtUri(songId))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
