package com.calvetix.musicplayer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.widget.Toast;

import com.calvetix.musicplayer.model.Song;
import com.mednewapp.mp3.playermusic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's preferences, and what a song or picture file needs beyond them: its media-store row,
 * the ringtone, sharing, and the background picture copied into the app's files.
 */
public class PreferenceHelper {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Uri songUri(long id) {
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The media store forgets a song whose file was deleted. */
    public static void removeSong(Context context, long id) {
        context.getContentResolver().delete(songUri(id), null, null);
    }

    /** The media store learns a renamed song's title and path. */
    public static void updateSong(Context context, Song song) {
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, song.getTitle());
        values.put(Media.DATA, song.getPath());
        context.getContentResolver().update(songUri(song.getId()), values, null, null);
    }

    /** Needs the write-settings grant, which the callers ask for first. */
    public static void setRingtone(Context context, Song song) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, songUri(song.getId()));
        ToastUtils.show(context, context.getString(R.string.msg_ringtone_set, song.getTitle()), Toast.LENGTH_SHORT);
    }

    /** Shares the file through its media-store URI (a file:// URI may not leave the app). */
    public static void shareSong(Context context, String path) {
        Uri uri = Uri.fromFile(new File(path));
        try (Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID},
                Media.DATA + " = ?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                uri = songUri(c.getLong(0));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_song_with)));
    }

    public static void sendEmail(Context context, String subject, String to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    /**
     * Copies the picture at path (blurred if asked) into the app's files and returns the copy's
     * path; an unreadable picture throws.
     */
    public static String copyWallpaper(Context context, String path, boolean blur) throws IOException {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }
        if (blur) {
            bitmap = blur(bitmap, 10);
        }
        File copy = new File(context.getFilesDir(), "wallpaper.jpg");
        try (OutputStream out = new FileOutputStream(copy)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return copy.getPath();
    }

    // Box blur: each pixel becomes the mean of the square of side 2 * radius + 1 around it (a pass
    // along the rows, then one along the columns).
    private static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, h, w, w, 1, radius);
        boxPass(pixels, w, h, 1, w, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages each channel of each line (lines lineStep apart, n pixels step apart) over the window.
    private static void boxPass(int[] pixels, int lines, int n, int lineStep, int step, int radius) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < n; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < n; i++) {
                int from = Math.max(0, i - radius), to = Math.min(n - 1, i + radius), mean = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    int sum = 0;
                    for (int k = from; k <= to; k++) {
                        sum += (line[k] >>> shift) & 0xff;
                    }
                    mean |= sum / (to - from + 1) << shift;
                }
                pixels[l * lineStep + i * step] = mean;
            }
        }
    }

    public static void saveWallpaper(Context context, String path) {
        getPreferences(context).edit().putString("pref_wallpaper_path", path).apply();
    }

    /** Picks 0..n-1 from the title, the same for the same title (null counts as empty). */
    public static int indexFor(String title, int n) {
        return title == null ? 0 : (title.hashCode() & Integer.MAX_VALUE) % n;
    }
}
