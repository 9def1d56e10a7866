/*
 * Starts LockService under Robolectric and checks the overlay it adds through the window manager.
 * The tests cover the song and clock it shows, the repeat button, the swipe that closes it, the
 * playback messages that refresh it, and a refused attach. setUp seeds two songs and only creates
 * the service; open() then sends ACTION_OPEN_LOCK_SCREEN, runs the main looper and returns the
 * first view the window manager holds, or null. tearDown destroys the service after each test.
 */
package com.calvetix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetix.musicplayer.service.LockService;
import com.calvetix.musicplayer.service.PlaybackService;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.mednewapp.mp3.playermusic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private ServiceController<LockService> service;

    @Before
    public void setUp() {
        TestMedia.setUp();
        TestMedia.addSong("One", "Ann", "First");
        TestMedia.addSong("Two", "Bob", "First");
        service = Robolectric.buildService(LockService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private List<View> views() {
        // The shadow window manager keeps every view added to it, which is how the tests find the
        // overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private View open() {
        service.withIntent(new Intent(LockService.ACTION_OPEN_LOCK_SCREEN)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return views().isEmpty() ? null : views().get(0);
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffOpensTheOverlayWithSongAndClock() {
        TestMedia.loadSongs();
        // The screen-off broadcast reaches a receiver that starts the service with the open
        // action; that intent is then used for the start command in open().
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LockService.ACTION_OPEN_LOCK_SCREEN, intent.getAction());
        service.withIntent(intent);
        View lock = open();
        assertTrue(LockService.isRunning);
        assertEquals("One", text(lock, R.id.song_title));
        assertEquals("Ann", text(lock, R.id.song_artist));
        assertFalse(text(lock, R.id.text_time).isEmpty());
        // Only these two flags are masked out, so any other flags the service sets don't matter.
        int flags = ((WindowManager.LayoutParams) lock.getLayoutParams()).flags;
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));
    }

    @Test
    public void noSongShowsTheNoSongText() {
        // No songs were loaded into the playing state in this test, so the title shows the no-song
        // text.
        assertEquals(app.getString(R.string.no_song_selected), text(open(), R.id.song_title));
    }

    @Test
    public void repeatCyclesThroughAllOneAndNone() {
        List<Object> sent = new ArrayList<>();
        // Replaces the handler through which PlaybackService is reached with one that records each
        // message's object. After three clicks cycling through all, one and none, exactly two
        // messages have arrived, with true then false, and repeat-one was saved in the preferences
        // along the way.
        PlaybackService.instanceHandler = new Handler(Looper.getMainLooper(), msg -> sent.add(msg.obj));
        View repeat = open().findViewById(R.id.btn_repeat);
        repeat.performClick();
        assertTrue(PlayerState.repeatAll && !PlayerState.repeatOne);
        repeat.performClick();
        assertTrue(PreferenceHelper.getPreferences(app).getBoolean("pref_repeat_one", false));
        repeat.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayerState.repeatAll || PlayerState.repeatOne);
        assertEquals(Arrays.asList(true, false), sent);
    }

    private static void drag(View view, float dx) {
        // Down, move by dx and up all carry time 0, and the second of looper time lets any
        // snap-back or close animation finish.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shortDragSnapsBackAndLongDragRemovesTheOverlay() {
        View foreground = open().findViewById(R.id.lockscreen_forground_layout);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // A drag of a quarter of the screen's width leaves the overlay in place at translation 0;
        // a drag of half the width stops the service and removes the view.
        drag(foreground, width / 4f);
        assertEquals(0f, foreground.getTranslationX(), 0f);
        assertTrue(LockService.isRunning);
        drag(foreground, width / 2f);
        assertFalse(LockService.isRunning);
        assertTrue(views().isEmpty());
    }

    @Test
    public void playbackMessagesUpdateTheOverlay() {
        TestMedia.loadSongs();
        View lock = open();
        PlayerState.paused = false;
        // Each state change is followed by its message: 2 after unpausing, and 1 after moving to
        // the second song. Running the looper then shows the pause button and Two.
        LockService.handler.sendEmptyMessage(2);
        PlayerState.currentIndex = 1;
        LockService.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView playPause = lock.findViewById(R.id.btn_play_pause);
        assertEquals(R.drawable.btn_control_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals("Two", text(lock, R.id.song_title));
    }

    @Test
    public void attachFailureTurnsTheLockScreenOff() {
        // As without the draw-over-apps permission: the window manager refuses the overlay.
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        // The proxy forwards every call to the real window manager except addView, which throws
        // BadTokenException. InvocationTargetException is unwrapped, so forwarded calls fail with
        // their own exception.
        context.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied");
                    }
                    try {
                        return method.invoke(windowManager, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        open();
        // The service reacts by no longer running, saving pref_cancel_enable_lock_screen as true
        // and stopping itself.
        assertFalse(LockService.isRunning);
        assertTrue(PreferenceHelper.getPreferences(app).getBoolean("pref_cancel_enable_lock_screen", false));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
