/*
 * Robolectric tests of RingdroidEditActivity cutting a ringtone out of an MP3. setUp writes a
 * synthetic MP3 of known frames into the app's files. Each test opens the editor on a file, types
 * a start and an end in seconds and presses save. It then checks the written ringtone bytes, the
 * default-ringtone entry, the toasts and whether the editor finishes. The write-settings test
 * shows that saving waits on that app-op and resumes when the settings screen returns with it
 * granted.
 */
package com.calvetix.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvetix.ringdroid.RingdroidEditActivity;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingdroidTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The input; the ringtone is expected beside it, with _ringtone added to the base name.
     */
    private final File song = new File(app.getFilesDir(), "music/Song.mp3");
    private final File ringtone = new File(app.getFilesDir(), "music/Song_ringtone.mp3");
    /**
     * Every written byte, kept so the expected ringtone contents can be cut from it by offset.
     */
    private byte[] mp3;

    // A 30-byte ID3v2 tag, then 100 MPEG-1 Layer III frames of 128 kbit/s at 44.1 kHz: 417 bytes
    // and 1152 / 44100 s each; frame i is filled with i after its header.
    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        TestMedia.addSong("Song", "Ann", "First");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        // 10 header bytes plus 20 zero bytes put the first frame at offset 30, which the expected
        // ranges use.
        out.write(new byte[20]);
        for (int i = 0; i < 100; i++) {
            byte[] frame = new byte[417];
            // Filling frame i with i makes every frame distinct, so a slice that is off by one
            // frame fails the byte comparison.
            Arrays.fill(frame, (byte) i);
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            out.write(frame);
        }
        mp3 = out.toByteArray();
        Files.write(song.toPath(), mp3);
    }

    private Activity open(File file) {
        Intent intent = new Intent(app, RingdroidEditActivity.class).setAction(Intent.ACTION_EDIT);
        // The editor takes the path from the file_name extra of an edit intent.
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent.putExtra("file_name", file.getPath())).setup().get();
    }

    private void save(Activity activity, String start, String end) {
        ((EditText) activity.findViewById(R.id.edit_start)).setText(start);
        ((EditText) activity.findViewById(R.id.edit_end)).setText(end);
        // Start and end are typed as seconds before save is pressed.
        activity.findViewById(R.id.btn_save_ringtone).performClick();
    }

    @Test
    public void savesTheFramesOfTheRangeAsTheRingtone() throws Exception {
        Activity activity = open(song);
        // 100 frames of 1152 / 44100 s make about 2.61 s, shown truncated as 0:02.
        assertEquals("Song.mp3  0:02", ((TextView) activity.findViewById(R.id.text_file_name)).getText().toString());
        save(activity, "1", "2");
        // Frames 39 to 76 start within [1 s, 2 s).
        assertArrayEquals(Arrays.copyOfRange(mp3, 30 + 39 * 417, 30 + 77 * 417), Files.readAllBytes(ringtone.toPath()));
        // The default ringtone's URI must resolve to a media row whose data path is the new file.
        try (Cursor c = app.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app,
                RingtoneManager.TYPE_RINGTONE), new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ringtone.getPath(), c.getString(0));
        }
        // A successful save closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheWriteSettingsGrantItAsksAndWritesNothing() {
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // MODE_ERRORED denies write settings to this app, so save has to ask first.
        ops.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity activity = open(song);
        save(activity, "1", "2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog opens the manage-write-settings screen for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // Result code 0 both times shows that the activity rechecks the app-op instead of the
        // code. So this first return still refuses and writes nothing.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(app.getString(R.string.write_settings_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(ringtone.exists());
        ops.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the mode now allowed, the same return completes the pending save.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertTrue(ringtone.exists());
    }

    @Test
    public void emptyOrReversedRangeIsRefused() {
        Activity activity = open(song);
        // An empty range and a reversed range are each refused with a toast, as the count of two
        // toasts shows.
        save(activity, "2", "2");
        save(activity, "2", "1");
        assertEquals(app.getString(R.string.msg_ringtone_range), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ringtone.exists());
        // A refused range keeps the editor open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableFileIsRefused() {
        // A path with no file: the toast appears and the editor closes while opening.
        Activity activity = open(new File(app.getFilesDir(), "missing.mp3"));
        assertEquals(app.getString(R.string.msg_cannot_read_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
