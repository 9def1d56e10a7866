package com.calvetix.musicplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for Android's media store under Robolectric, which has none. Registered by the start
 * and the tests (Robolectric.setupContentProvider, authority "media"), never by the manifest.
 * In-memory SQLite: songs, albums and artists (views over the songs), playlists and their members
 * (joined with the songs, as the real ones are). Album art: the file <filesDir>/albumart/<albumId>.
 */
public class MediaStoreProvider extends ContentProvider {
    // URI codes (index of paths): odd ones below 6 end in /<id>; 4 and 5 are a playlist's members.
    private static final int MEMBERS = 4, ALBUM_ART = 8, MEDIA_ART = 9;
    private static final String[] TABLES = {"audio", "audio", "playlists", "playlists", "members",
            "members", "albums", "artists"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"media", "media/#", "playlists", "playlists/#", "playlists/#/members",
                "playlists/#/members/#", "albums", "artists", "albumart/#", "media/#/albumart"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", "external/audio/" + paths[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT: like the real store, an id is never given twice.
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title, artist,"
                        + " album, _data, duration, is_music, album_id, artist_id)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
                        + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS"
                        + " number_of_tracks FROM audio GROUP BY artist_id");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name)");
                db.execSQL("CREATE TABLE member (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id,"
                        + " audio_id, play_order)");
                db.execSQL("CREATE VIEW members AS SELECT m._id, playlist_id, audio_id, play_order,"
                        + " title, artist, album, _data FROM member m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) {
            }
        };
        return true;
    }

    /** The table a URI names; the caller's selection narrowed to its row and playlist. */
    private static final class Target {
        final int code;
        final String table;
        String where;
        String[] args;

        Target(Uri uri, String selection, String[] selectionArgs, boolean write) {
            code = MATCHER.match(uri);
            // Members: read from the view, written to the table.
            table = write && code / 2 == 2 ? "member" : TABLES[code];
            where = selection;
            args = selectionArgs;
            if (code % 2 == 1 && code < 6) {
                add("_id = ?", uri.getLastPathSegment());
            }
            if (code / 2 == 2) {
                add("playlist_id = ?", uri.getPathSegments().get(3));
            }
        }

        private void add(String clause, String value) {
            where = DatabaseUtils.concatenateWhere(where, clause);
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{value});
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = new Target(uri, selection, selectionArgs, false);
        return helper.getReadableDatabase().query(t.table, projection, t.where, t.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = new Target(uri, null, null, true);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (t.code == 0) {
            // Songs of the same album (artist) name share one album_id (artist_id).
            values.put("album_id", idFor(db, "album", values.getAsString("album")));
            values.put("artist_id", idFor(db, "artist", values.getAsString("artist")));
        } else if (t.code == MEMBERS) {
            values.put("playlist_id", t.args[0]);
        }
        long id = db.insert(t.table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    private static long idFor(SQLiteDatabase db, String column, String name) {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MIN(" + column + "_id), (SELECT IFNULL(MAX("
                + column + "_id), 0) + 1 FROM audio)) FROM audio WHERE " + column + " = ?",
                new String[]{String.valueOf(name)});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = new Target(uri, selection, selectionArgs, true);
        return helper.getWritableDatabase().update(t.table, values, t.where, t.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri, selection, selectionArgs, true);
        return helper.getWritableDatabase().delete(t.table, t.where, t.args);
    }

    /** Art of an album, or of a song's album (media/<id>/albumart); none throws. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = MATCHER.match(uri);
        String id = code < ALBUM_ART ? "none" : uri.getPathSegments().get(3);
        if (code == MEDIA_ART) {
            id = DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                    "SELECT IFNULL(MAX(album_id), -1) FROM audio WHERE _id = ?", new String[]{id});
        }
        File file = new File(getContext().getFilesDir(), "albumart/" + id);
        if (code < ALBUM_ART || !file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
