package com.calvetix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.calvetix.musicplayer.fragment.VisualizerFragment;
import com.calvetix.musicplayer.visualizer.VisualizerManager;
import com.mednewapp.mp3.playermusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private FragmentActivity open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VisualizerFragment()).commitNow();
        return activity;
    }

    @Test
    public void withoutPermissionTheButtonAsksAndStartsTheVisualizer() {
        FragmentActivity activity = open();
        View fullView = activity.findViewById(R.id.visualizer_full_view);
        assertEquals(View.GONE, fullView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enable_visualizer).getVisibility());
        // The user grants the permission that Dexter asks for.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btn_enable_visualizer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fullView.getVisibility());
        assertEquals("action_enable_visualizer", shadowOf(app).getNextStartedService().getAction());
    }

    private static String draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void capturedDataChangesWhatTheViewDraws() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View fullView = open().findViewById(R.id.visualizer_full_view);
        String before = draw(fullView);
        VisualizerManager.getInstance().update(new byte[]{0, 64, (byte) 200, (byte) 255});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, draw(fullView));
    }
}
