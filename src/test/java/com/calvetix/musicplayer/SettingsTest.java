/*
 * Robolectric tests of the settings screen inside MainActivity: language, history size, about and
 * feedback, the lock-screen switch and its overlay permission, and background pictures and
 * colours. setUp reuses MainTest's helpers, so each test starts on the settings screen with a real
 * service binding and synchronous AsyncTasks. Dialog choices go through pick, and screens that
 * return results are answered with receiveResult. Persistence is checked either in the shared
 * preferences or by starting a fresh MainActivity.
 */
package com.calvetix.musicplayer;

import static com.calvetix.musicplayer.MainTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.*;
import android.net.Uri;
import android.provider.Settings;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.fragment.SettingsFragment;
import com.calvetix.musicplayer.service.LockService;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.mednewapp.mp3.playermusic.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The preferences the app writes; the tests read settings back from here.
     */
    private final SharedPreferences prefs = PreferenceHelper.getPreferences(RuntimeEnvironment.getApplication());
    private MainActivity main;

    @Before
    public void setUp() {
        // Same set-up as MainTest, which this class relies on to start MainActivity the same way.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestMedia.setUp();
        main = MainTest.main();
        // Every test begins on the settings screen.
        click(R.id.nav_settings);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Each click is followed by idle, so posted work such as dialogs and fragment commits is
        // done before checks.
        idle();
    }

    /** Picks in the last dialog; returns the label. */
    private static String pick(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks through the list's item-click path, so the dialog's own listener runs as it would
        // for a tap.
        list.performItemClick(null, position, position);
        idle();
        return list.getAdapter().getItem(position).toString();
    }

    private void assertLockScreen(boolean on) {
        // The switch state and the saved preference must agree.
        assertEquals(on, ((SwitchCompat) main.findViewById(R.id.switch_enable_lock_screen)).isChecked());
        assertEquals(on, prefs.getBoolean("pref_enable_lock_screen", false));
    }

    private Object background() {
        return ((ImageView) main.findViewById(R.id.iv_background)).getDrawable();
    }

    private void assertToast(int message) {
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageAppliesOnTheNextStart() {
        click(R.id.language);
        // Position 1 of the language list is French and stores the code fr.
        assertEquals("French", pick(1));
        assertEquals("fr", prefs.getString("pref_language", null));
        // The new language shows in a newly started MainActivity.
        MainActivity next = MainTest.main();
        assertEquals("Morceaux", ((TextView) next.findViewById(R.id.nav_songs)).getText().toString());
        assertEquals("Lecteur de musique", ((Toolbar) next.findViewById(R.id.toolbar_main)).getTitle().toString());
    }

    @Test
    public void historySizeIsSaved() {
        click(R.id.num_of_song_history);
        pick(2);
        // Position 2 of the history dialog saves a limit of 100.
        assertEquals(100, prefs.getInt("pref_num_of_song_history", 0));
    }

    @Test
    public void aboutAndFeedback() {
        click(R.id.about);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(": 5.0"));
        click(R.id.feedback);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void lockScreenSwitchAsksForOverlay() {
        click(R.id.enable_lock_screen);
        // Turning the switch on first asks for the overlay permission through an activity started
        // for result.
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Returning with code 0 and no overlay grant leaves the switch off and shows the denied
        // toast.
        shadowOf(main).receiveResult(overlay, 0, null);
        idle();
        assertLockScreen(false);
        assertToast(R.string.draw_other_app_permission_denied);

        click(R.id.enable_lock_screen);
        // The overlay is granted before the second return, which uses -1 as the OK code; the
        // switch then turns on and LockService starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, null);
        idle();
        assertLockScreen(true);
        assertTrue(MainTest.started(LockService.class));
        // Turning the switch off stops LockService.
        click(R.id.enable_lock_screen);
        assertLockScreen(false);
        assertEquals(LockService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void refusedLockScreenStaysOff() {
        // The stored cancel flag alone is enough to refuse enabling.
        prefs.edit().putBoolean("pref_cancel_enable_lock_screen", true).commit();
        click(R.id.enable_lock_screen);
        assertLockScreen(false);
        assertToast(R.string.msg_cannot_enable_lock_screen);
    }

    @Test
    public void builtInPicture() {
        click(R.id.change_background);
        RecyclerView grid = main.findViewById(R.id.rv_wallpaper);
        // The wallpaper grid's holder at position 3 maps to bg3. The choice applies at once, and
        // the settings screen stays in place.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        assertEquals(R.drawable.bg3, shadowOf((BitmapDrawable) background()).getCreatedFromResId());
        assertTrue(MainTest.content(main) instanceof SettingsFragment);
    }

    /** Through the picture chooser and the effect dialog. */
    private void pickPicture(File file, int effect) {
        click(R.id.change_background);
        click(R.id.btn_create_new);
        // The chooser is answered with a file URI, as if a file had been picked; the effect dialog
        // then opens.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(file)));
        idle();
        // effect is a position in that dialog's list.
        pick(effect);
    }

    @Test
    public void blurredPictureFromStorage() {
        // A real PNG from the project's resources, resolved against the working directory, picked
        // with effect position 1.
        pickPicture(new File("src/main/res/drawable-xhdpi/bg5.png").getAbsoluteFile(), 1);
        // The picked image is copied, and its saved path must exist.
        assertTrue(new File(prefs.getString("pref_wallpaper_path", null)).exists());
        assertTrue(background() instanceof BitmapDrawable);
    }

    @Test
    public void failedCopyTellsSo() {
        // A file that doesn't exist makes the copy fail.
        pickPicture(new File(main.getFilesDir(), "missing.png"), 0);
        assertToast(R.string.msg_set_background_fail);
        // The background is a colour drawable rather than a picture.
        assertTrue(background() instanceof ColorDrawable);
    }

    @Test
    public void colourStaysAfterARestart() {
        click(R.id.change_background);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The colour grid is on pager page 1; idle lets that page build.
        idle();
        ((RecyclerView) main.findViewById(R.id.rv_color)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // The holder at position 2 of the colour grid uses the third entry of listColors.
        int colour = main.getResources().getIntArray(R.array.listColors)[2];
        assertEquals(colour, ((ColorDrawable) background()).getColor());
        // A new MainActivity must reload the same colour.
        main = MainTest.main();
        assertEquals(colour, ((ColorDrawable) background()).getColor());
    }
}
