package com.calvetix.ringdroid;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.PreferenceHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Saves a part of an MP3 as the ringtone. The part is cut at frame boundaries, found by reading
 * each MPEG Layer III frame header, so the new file plays like the source.
 */
public class RingdroidEditActivity extends Activity implements View.OnClickListener {

    // Layer III bitrates in kbit/s by header index: MPEG-1, then MPEG-2 and 2.5.
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    // Sample rates by header index: MPEG-1, MPEG-2, MPEG-2.5.
    private static final int[][] SAMPLE_RATES = {
            {44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private File file;
    private byte[] data;
    /** Offsets of the frames in data, then the end of the last frame. */
    private final List<Integer> offsets = new ArrayList<>();
    /** Seconds one frame plays, from the first frame's header. */
    private double frameSeconds;
    private EditText startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        file = new File(getIntent().getStringExtra("file_name"));
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            data = new byte[(int) file.length()];
            in.readFully(data);
            readFrames();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that can't be read or holds no frame closes the editor.
        if (offsets.size() < 2) {
            Toast.makeText(this, R.string.msg_cannot_read_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int seconds = (int) ((offsets.size() - 1) * frameSeconds);
        ((TextView) findViewById(R.id.text_file_name)).setText(String.format(Locale.US,
                "%s  %d:%02d", file.getName(), seconds / 60, seconds % 60));
        startText = findViewById(R.id.edit_start);
        endText = findViewById(R.id.edit_end);
        endText.setText(String.valueOf(seconds));
        findViewById(R.id.btn_save_ringtone).setOnClickListener(this);
    }

    /** Walks the frame headers, after an ID3v2 tag, up to the first bytes that are no frame. */
    private void readFrames() {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag's size follows its 10-byte header in 4 bytes of 7 bits each.
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | data[9] & 0x7F);
        }
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
            // version 3 is MPEG-1, 2 MPEG-2, 0 MPEG-2.5; 0xE2 under the mask is sync plus Layer III.
            int version = b1 >> 3 & 3, bitrateIndex = b2 >> 4, rateIndex = b2 >> 2 & 3;
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE6) != 0xE2 || version == 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                break;
            }
            boolean mpeg1 = version == 3;
            int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000;
            int sampleRate = SAMPLE_RATES[3 - Math.max(version, 1)][rateIndex];
            int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + (b2 >> 1 & 1);
            if (pos + length > data.length) {
                break;
            }
            if (offsets.isEmpty()) {
                frameSeconds = (mpeg1 ? 1152.0 : 576.0) / sampleRate;
            }
            offsets.add(pos);
            pos += length;
        }
        offsets.add(pos);
    }

    /** Index of the first frame that starts at or after the seconds in the text. */
    private int frameAt(EditText text) {
        int frame = (int) Math.ceil(Integer.parseInt(text.getText().toString()) / frameSeconds);
        return Math.min(frame, offsets.size() - 1);
    }

    /** Saving sets the ringtone, which needs the write-settings grant: asked for first, as in the song options. */
    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.title_need_permissions)
                    .setMessage(R.string.msg_need_write_setting_permission)
                    .setPositiveButton(R.string.goto_settings, (dialog, which) -> startActivityForResult(new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), 259))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 259) {
            if (Settings.System.canWrite(this)) {
                save();
            } else {
                Toast.makeText(this, R.string.write_settings_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void save() {
        int first, end;
        try {
            first = frameAt(startText);
            end = frameAt(endText);
        } catch (NumberFormatException e) {
            first = end = 0;
        }
        // An empty or reversed range holds no frame.
        if (first >= end) {
            Toast.makeText(this, R.string.msg_ringtone_range, Toast.LENGTH_SHORT).show();
            return;
        }
        String title = file.getName().replaceFirst("\\.[^.]*$", "") + "_ringtone";
        File out = new File(file.getParentFile(), title + ".mp3");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(data, offsets.get(first), offsets.get(end) - offsets.get(first));
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_save_ringtone_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ringtone takes the source song's artist and album, and stays out of the song lists.
        ContentValues values = new ContentValues();
        try (Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.ARTIST,
                Media.ALBUM}, Media.DATA + " = ?", new String[]{file.getPath()}, null)) {
            if (c != null && c.moveToFirst()) {
                values.put(Media.ARTIST, c.getString(0));
                values.put(Media.ALBUM, c.getString(1));
            }
        }
        values.put(Media.TITLE, title);
        values.put(Media.DATA, out.getPath());
        values.put(Media.DURATION, (long) ((end - first) * frameSeconds * 1000));
        values.put(Media.IS_MUSIC, 0);
        Uri uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        PreferenceHelper.setRingtone(this, new Song(ContentUris.parseId(uri), title,
                values.getAsString(Media.ARTIST), values.getAsString(Media.ALBUM), out.getPath()));
        finish();
    }
}
