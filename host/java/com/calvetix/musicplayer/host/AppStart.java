/*
 * Runs the app inside Robolectric from a single JUnit method, at the 400dp×720dp xhdpi screen set
 * in @Config. It seeds the media provider with songs, files and ShadowMediaPlayer data, grants
 * storage permissions, and builds SplashActivity. It then pumps the main looper and the
 * started-activity queue until MainActivity is launched, and reports what that screen shows. The
 * order matters: the provider and the permissions must be in place before the splash screen checks
 * permissions and loads songs.
 */
package com.calvetix.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.activity.SplashActivity;
import com.calvetix.musicplayer.stubs.MediaStoreProvider;
import com.karumi.dexter.DexterActivity;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app's host here is Robolectric. It makes a few songs in the media-store stand-in,
 * grants the storage permissions, launches SplashActivity, lets it hand over to MainActivity, prints
 * the song titles the main screen lists and saves the screen as target/main-screen.png. Not a test:
 * the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class AppStart {
    /**
     * Each row is title, artist, album; the title also names the file, for example "Paper
     * Boats.mp3".
     */
    private static final String[][] SONGS = {
            {"Morning Light", "Ana Rivers", "First Steps"},
            {"Harbour Walk", "Ana Rivers", "First Steps"},
            {"City at Night", "The Lamplighters", "Late Hours"},
            {"Paper Boats", "Milo Grant", "Small Things"}};

    @Test
    public void start() throws Exception {
        // The main screen binds PlaybackService in this process and casts its binder.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        // Registering MediaStoreProvider under the "media" authority must come before the inserts
        // below, so that EXTERNAL_CONTENT_URI resolves to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File dir = new File(app.getFilesDir(), "music");
        // The result of mkdirs is not checked; a folder that already exists is fine.
        dir.mkdirs();
        for (String[] song : SONGS) {
            File file = new File(dir, song[0] + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each path gets a real file of 4096 bytes; what the player reports about it comes
                // from ShadowMediaPlayer, not from these bytes.
                out.write(new byte[4096]);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, song[0]);
            values.put(MediaStore.Audio.Media.ARTIST, song[1]);
            values.put(MediaStore.Audio.Media.ALBUM, song[2]);
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            // 180000 ms is a 3:00 song, the same duration given to ShadowMediaPlayer below.
            values.put(MediaStore.Audio.Media.DURATION, 180000);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Registers the path with a 180000 ms duration and a 0 ms preparation delay, so a
            // shadowed MediaPlayer given this path has media info to report.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Granted before the splash screen starts, so its Dexter check finds both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // setup() drives SplashActivity through create, start and resume, which starts its
        // permission check and ad loads.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity main = null;
        // InitTask loads on a background thread (and Dexter would ask through its own activity
        // if a permission were missing): started activities are launched until the main screen is up.
        for (int i = 0; i < 200 && main == null; i++) {
            // Each pass runs pending main-thread work, such as a finished AsyncTask's
            // onPostExecute. At most 200 passes with a 25 ms sleep bound the wait to about 5 s
            // plus the time spent idling.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes one recorded intent off the queue; intents for other activities are
            // dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                // Built with its own intent, so DexterActivity receives the request it was started
                // with.
                Robolectric.buildActivity(DexterActivity.class, next).setup();
            } else if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                // Passing the started intent keeps its action, such as action_expanded_panel, for
                // MainActivity.onCreate.
                main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            Thread.sleep(25);
        }
        if (main == null) {
            // Failing here ends the run before any layout or drawing is attempted on a missing
            // screen.
            throw new AssertionError("the splash screen did not hand over to the main screen");
        }
        // Runs work that MainActivity queued during setup, such as service connection callbacks,
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        // 800×1440 px is 400dp×720dp at the xhdpi density set in @Config, so the measured size
        // matches the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        // Layout makes the RecyclerView create and bind the rows read below.
        root.layout(0, 0, 800, 1440);
        RecyclerView list = main.findViewById(R.id.rv_list_songs);
        // The count is every song in the adapter. The loop below prints only the rows that were
        // laid out, which can be fewer when not all of them fit.
        System.out.println("Main screen lists " + list.getAdapter().getItemCount() + " songs:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.song_title);
            System.out.println("  " + title.getText());
        }
        // Same size as the layout above, so the whole decor view fits the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(800, 1440, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the process's working directory.
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }
}
