package com.calvetix.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * The file behind a picked Uri: a file:// path, the provider's _data column, or else a copy
     * of the content in the cache folder. Null when it can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            int column = c == null ? -1 : c.getColumnIndex("_data");
            if (column >= 0 && c.moveToFirst() && c.getString(column) != null) {
                return c.getString(column);
            }
        } catch (RuntimeException e) {
            // Providers without a _data column may refuse the projection.
        }
        File copy = new File(context.getCacheDir(), "picked_file");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
