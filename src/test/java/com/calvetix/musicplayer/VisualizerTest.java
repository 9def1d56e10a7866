/*
 * Robolectric tests for the visualizer screen, which is opened from the main screen's drawer.
 * Enabling it checks RECORD_AUDIO through Dexter and then starts PlaybackService with
 * "action_enable_visualizer". If the permission is refused, a dialog appears and no service
 * starts. feed pushes a waveform through the shadow of the service's Visualizer field. draw
 * compares shadow bitmap descriptions to tell whether that data changed what the full view draws.
 */
package com.calvetix.musicplayer;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;

import com.calvetix.musicplayer.activity.MainActivity;
import com.calvetix.musicplayer.service.PlaybackService;
import com.karumi.dexter.DexterActivity;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before any activity is built, because the tests that call feed(main.playbackService)
        // need the activity to hold a service instance.
        System.setProperty("robolectric.bindRealServices", "true");
        TestMedia.setUp();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as work posted by click handlers and
        // permission callbacks, so the assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The visualizer screen, opened from the main screen's drawer.
    private MainActivity openVisualizer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_visualizer).performClick();
        idle();
        // Discards services started while MainActivity was set up, so getNextStartedService later
        // sees only what the test's own clicks started.
        shadowOf(app).clearStartedServices();
        return main;
    }

    @Test
    public void enableButtonAsksAndStartsTheVisualizer() {
        MainActivity main = openVisualizer();
        View fullView = main.findViewById(R.id.visualizer_full_view);
        // The full view stays hidden until the permission is granted.
        assertEquals(View.GONE, fullView.getVisibility());
        // The user grants the permission that Dexter asks for.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        main.findViewById(R.id.btn_enable_visualizer).performClick();
        idle();
        assertEquals(View.VISIBLE, fullView.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_enable_visualizer).getVisibility());
        assertEquals("action_enable_visualizer", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void refusedForGoodShowsTheSettingsDialog() {
        MainActivity main = openVisualizer();
        main.findViewById(R.id.btn_enable_visualizer).performClick();
        // With no grant, the click started DexterActivity. The test builds it from that started
        // intent so it can hand it a permission result.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // -1 equals PackageManager.PERMISSION_DENIED.
        dexter.onRequestPermissionsResult(42, new String[]{RECORD_AUDIO}, new int[]{-1});
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_enable_visualizer).getVisibility());
        // Null means no service was started after the clear in openVisualizer.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    private static String draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Robolectric's shadow bitmap keeps a text description of what was drawn on it. Equal
        // descriptions mean the view drew the same thing.
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void capturedAudioChangesWhatTheViewDraws() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        View fullView = openVisualizer().findViewById(R.id.visualizer_full_view);
        String before = draw(fullView);
        // This builds a separate service and starts it with the enable action (flags 0, start id
        // 1), then feeds that instance rather than the activity's.
        feed(Robolectric.buildService(PlaybackService.class,
                new Intent(app, PlaybackService.class).setAction("action_enable_visualizer")).create().startCommand(0, 1).get());
        assertNotEquals(before, draw(fullView));
    }

    @Test
    public void aLeftScreenIsNoLongerFed() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        MainActivity main = openVisualizer();
        View fullView = main.findViewById(R.id.visualizer_full_view);
        String before = draw(fullView);
        // Leaving the screen through the drawer must stop capture data from reaching the view. The
        // drawing is therefore expected to match the one from before.
        main.findViewById(R.id.nav_songs).performClick();
        idle();
        feed(main.playbackService);
        assertEquals(before, draw(fullView));
    }

    @Test
    public void restartWithThePermissionHeldFeedsTheView() {
        // The permission is held before the screen opens, so the view must receive data without
        // the enable button being pressed.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        MainActivity main = openVisualizer();
        View fullView = main.findViewById(R.id.visualizer_full_view);
        String before = draw(fullView);
        feed(main.playbackService);
        assertNotEquals(before, draw(fullView));
    }

    private static void feed(PlaybackService service) {
        // Reads the service's private "visualizer" field by reflection. It must already exist,
        // because Shadow.extract needs a real instance.
        ShadowVisualizer capture = Shadow.extract(ReflectionHelpers.<Visualizer>getField(service, "visualizer"));
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // i * 37 wraps when cast to byte, giving a varied waveform. For example, i = 3
                    // gives 111 and i = 4 gives 148, which becomes -108.
                    waveform[i] = (byte) (i * 37);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Hands the filled waveform to the registered capture listener. The idle that follows runs
        // anything that listener posted.
        capture.triggerDataCapture();
        idle();
    }
}
