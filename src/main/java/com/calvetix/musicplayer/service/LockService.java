/*
 * Shows a full-screen overlay window with playback controls over the lock screen. onCreate sets
 * the static handler and registers for screen-off. An ACTION_OPEN_LOCK_SCREEN start attaches the
 * overlay once, and bindViews then wires the buttons, clock and song details. windowManager and
 * lockView together mark the attached state: detachLockScreenView clears both, and the update
 * methods do nothing while either is null. Button taps go through PlaybackActions and PlayerState,
 * and shuffle or repeat changes are saved to preferences and pushed to the home-screen widget.
 */
package com.calvetix.musicplayer.service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.controller.PlaybackActions;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.AppLog;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.receiver.MusicWidgetProvider;
import com.calvetix.musicplayer.visualizer.VisualizerManager;
import com.calvetix.musicplayer.visualizer.VisualizerMiniView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LockService extends Service implements View.OnClickListener {

	public static final String ACTION_OPEN_LOCK_SCREEN = "open_lock_screen";
	public static final String ACTION_STOP_FOREGROUND = "stop_foreground";
	/**
	 * isRunning is true only between a successful attach and the next detach. handler is non-null
	 * from onCreate until onDestroy.
	 */
	public static boolean isRunning = false;
	public static Handler handler = null;
	private static final int LOCK_REQUEST_ID = 2222;
	private SharedPreferences preferences;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private ImageView btnShuffle, btnRepeat, ivThumb, ivCorner;

	private ImageView btnPlayPause;
	TextView tvTitle, tvArtist, tvDate, tvTime;
	private BroadcastReceiver timeTickReceiver, screenOffReceiver;

	private ImageView ivHeadPhone;
	SimpleDateFormat dateFormatter, timeFormatter;
	private AnimationDrawable cornerAnimation;

	private LayoutInflater inflater = null;

	private View lockView = null;
	RelativeLayout foregroundLayout = null;
	private int screenWidth = 0;
	private View.OnTouchListener touchListener = new LockDragListener(this);

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.logMessage("Lock Service onCreate()");
		preferences = PreferenceHelper.getPreferences(getApplicationContext());
		handler = new LockMessageHandler(this);
		// The screen going off opens the overlay for as long as this service runs.
		screenOffReceiver = new LockScreenReceiver(this);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		AppLog.logMessage("Lock Service onDestroy()");
		handler = null;
		unregisterReceiver(screenOffReceiver);
		detachLockScreenView();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getAction() != null) {
			switch (intent.getAction()) {
				case ACTION_OPEN_LOCK_SCREEN: {
					ensureViewAttached();
					break;
				}
				case ACTION_STOP_FOREGROUND: {
					// Stopping leads to onDestroy, which unregisters the receivers and detaches
					// the overlay.
					stopSelf();
					break;
				}
			}
		}
		// If the process is killed, the system does not recreate the service until another start
		// request arrives.
		return START_NOT_STICKY;
	}

	private void ensureViewAttached() {
		// Attaches only when no overlay exists. A detach clears both fields, so the next open
		// request builds a fresh view.
		if (windowManager == null && lockView == null) {
			createLayoutParams();
			inflateLockView();
			addLockScreenView();
		}
	}

	private void createLayoutParams() {
		int layoutFlag;
		// From Android O on, apps must use TYPE_APPLICATION_OVERLAY for such windows. Older
		// versions get TYPE_SYSTEM_ERROR.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
		// Full-screen and not focusable, so the window takes no key input focus. It is shown over
		// the keyguard and is translucent so the layout's transparency shows through.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				layoutFlag, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
	}

	private void inflateLockView() {
		if (inflater == null) {
			inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		if (lockView == null) {
			// Inflated with no parent because it becomes the root of its own window, and
			// layoutParams supply its size.
			lockView = inflater.inflate(R.layout.view_lockscreen, null);
		}
	}

	private void addLockScreenView() {
		try {
			if(windowManager!=null && lockView!=null && layoutParams!=null){
				lockView.setOnTouchListener(new LockTouchListener(this));
				windowManager.addView(lockView, layoutParams);
				bindViews();
				// ACTION_TIME_TICK arrives each minute and can only be received by a receiver
				// registered at runtime. detachLockScreenView unregisters it.
				timeTickReceiver = new LockScreenReceiver(this);
				registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
				isRunning = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			PreferenceHelper.getPreferences(getApplicationContext()).edit().putBoolean("pref_cancel_enable_lock_screen", true).apply();
			// The refused view is in no window, so onDestroy must not remove it.
			lockView = null;
			stopSelf();
		}
	}

	private void bindViews() {
		VisualizerMiniView visualizerMiniView = lockView.findViewById(R.id.visualizer_mini_view);
		VisualizerManager.getInstance().attach(visualizerMiniView);
		foregroundLayout = lockView.findViewById(R.id.lockscreen_forground_layout);
		foregroundLayout.setOnTouchListener(touchListener);
		// Recorded for animateSwipe, which uses a third of it as the threshold and the whole of it
		// as the slide-out end.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		ivCorner = lockView.findViewById(R.id.slide_raw);
		startSlideAnimation();
		tvTitle = lockView.findViewById(R.id.song_title);
		tvArtist = lockView.findViewById(R.id.song_artist);
		ivThumb = lockView.findViewById(R.id.song_thumbnail);
		btnPlayPause = lockView.findViewById(R.id.btn_play_pause);
		ivHeadPhone = lockView.findViewById(R.id.ic_headphone);
		tvDate = lockView.findViewById(R.id.text_date);
		tvTime = lockView.findViewById(R.id.text_time);
		btnShuffle = lockView.findViewById(R.id.btn_shuffle);
		btnRepeat = lockView.findViewById(R.id.btn_repeat);
		// Both formatters follow the device locale, but "HH:mm" always gives a 24-hour time.
		dateFormatter = new SimpleDateFormat("EEE, MMM dd",
				Locale.getDefault());
		timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		// View.post queues LockClockUpdater on the main thread, so it runs after this setup
		// returns, with the view attached.
		postLayoutSetup();
		btnShuffle.setOnClickListener(this);
		btnRepeat.setOnClickListener(this);
		lockView.findViewById(R.id.btn_play_pause).setOnClickListener(this);
		lockView.findViewById(R.id.btn_next_song).setOnClickListener(this);
		lockView.findViewById(R.id.btn_pre_song).setOnClickListener(this);

		updateSongInfo();
		updateShuffleIcon();
		updateRepeatIcon();
	}

	private void startSlideAnimation() {
		ivCorner.setBackgroundResource(R.drawable.slide_raw);
		cornerAnimation = (AnimationDrawable) ivCorner.getBackground();
		cornerAnimation.start();
	}

	final void postLayoutSetup() {
		lockView.post(new LockClockUpdater(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_play_pause:
				// Same rule as a single headset click: play when paused, otherwise pause.
				if (PlayerState.paused) {
					PlaybackActions.play(this);
				} else {
					PlaybackActions.pause(this);
				}
				break;
			case R.id.btn_next_song:
				PlaybackActions.next(this);
				break;
			case R.id.btn_pre_song:
				PlaybackActions.previous(this);
				break;
			case R.id.btn_shuffle:
				toggleShuffle();
				break;
			case R.id.btn_repeat:
				toggleRepeat();
				break;
		}
	}


	// cycles: no repeat -> repeat all -> repeat one -> no repeat
	private void toggleRepeat() {
		// Taking the pair as (repeatAll, repeatOne): (false, x) becomes (true, x), (true, false)
		// becomes (true, true), and (true, true) becomes (false, false). PlaybackService gets code
		// 10 only on the two steps that set repeatOne explicitly.
		if (PlayerState.repeatAll) {
			if (!PlayerState.repeatOne) {
				PlayerState.repeatOne = true;
				PlayerState.repeatAll = true;
				btnRepeat.setImageResource(R.drawable.ic_repeat_one);
				Message msg = PlaybackService.instanceHandler.obtainMessage(10, true);
				PlaybackService.instanceHandler.sendMessage(msg);
			} else {
				PlayerState.repeatOne = false;
				PlayerState.repeatAll = false;
				btnRepeat.setImageResource(R.drawable.ic_non_repeat_white);
				Message msg = PlaybackService.instanceHandler.obtainMessage(10, false);
				PlaybackService.instanceHandler.sendMessage(msg);
			}
		} else {
			PlayerState.repeatAll = true;
			btnRepeat.setImageResource(R.drawable.ic_repeat_all);
		}
		// Both flags are saved before notifyWidgetUpdate because the widget reads them from
		// preferences.
		SharedPreferences.Editor prefEdit = preferences.edit();
		prefEdit.putBoolean("pref_repeat_one", PlayerState.repeatOne);
		prefEdit.putBoolean("pref_repeat_all", PlayerState.repeatAll);
		prefEdit.apply();
		notifyWidgetUpdate();
	}

	// shuffle on and off
	private void toggleShuffle() {
		// XOR with true flips the flag, which is saved before PlayerState.reshuffle runs.
		PlayerState.shuffle ^= true;
		preferences.edit().putBoolean("pref_shuffle", PlayerState.shuffle).apply();
		PlayerState.reshuffle();
		updateShuffleIcon();
		notifyWidgetUpdate();
	}

	public void updateShuffleIcon() {
		if (PlayerState.shuffle) {
			btnShuffle.setImageResource(R.drawable.ic_shuffle);
		} else {
			btnShuffle.setImageResource(R.drawable.ic_no_shuffle_white);
		}
	}

	private void updateRepeatIcon() {
		// Matches the widget's mapping: the repeat-one icon needs both flags, and repeatOne alone
		// shows no repeat.
		if (PlayerState.repeatOne) {
			if (PlayerState.repeatAll) {
				btnRepeat.setImageResource(R.drawable.ic_repeat_one);
			} else {
				btnRepeat.setImageResource(R.drawable.ic_non_repeat_white);
			}
		} else {
			if (PlayerState.repeatAll) {
				btnRepeat.setImageResource(R.drawable.ic_repeat_all);
			} else {
				btnRepeat.setImageResource(R.drawable.ic_non_repeat_white);
			}
		}
	}

	final void updatePlayPauseIcon() {
		// Does nothing while detached, because the bound views then belong to a view that is no
		// longer in a window.
		if (windowManager != null && lockView != null) {
			if (PlayerState.paused) {
				btnPlayPause.setImageResource(R.drawable.btn_control_play);
			} else {
				btnPlayPause.setImageResource(R.drawable.btn_control_pause);
			}
		}
	}

	final void updateSongInfo() {
		if (windowManager != null && lockView != null) {
			if (PlayerState.playlist.isEmpty()) {
				tvTitle.setText(R.string.no_song_selected);
				tvArtist.setText(R.string.no_artist);
			} else {
				// Only emptiness is checked, so currentIndex must be a valid index whenever the
				// playlist has songs.
				Song selectedSong = PlayerState.playlist.get(PlayerState.currentIndex);
				tvTitle.setText(selectedSong.getTitle());
				tvArtist.setText(selectedSong.getArtist());
				ivThumb.setImageBitmap(null);
				// loadImageSync blocks the calling thread until the art is decoded, and it returns
				// null when none loads.
				Bitmap artwork = ImageLoader.getInstance().loadImageSync(MusicUtils.getSongArtUri(selectedSong.getId()).toString());
				if (artwork == null) {
					ivHeadPhone.setVisibility(View.VISIBLE);
					ivThumb.setVisibility(View.GONE);
				} else {
					ivThumb.setImageBitmap(artwork);
					ivHeadPhone.setVisibility(View.GONE);
					ivThumb.setVisibility(View.VISIBLE);
				}
				// The play/pause icon is refreshed here only when the playlist is non-empty.
				updatePlayPauseIcon();
			}
		}
	}

	/**
	 * Sends the same APPWIDGET_UPDATE broadcast the system uses, addressed to MusicWidgetProvider
	 * with all of its ids, so onUpdate rebuilds each widget from the preferences just saved.
	 */
	private void notifyWidgetUpdate() {
		ComponentName appWidgetComponent = new ComponentName(getApplicationContext(), MusicWidgetProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(appWidgetComponent);
		Intent updateIntent = new Intent(getApplicationContext(), MusicWidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		getApplicationContext().sendBroadcast(updateIntent);
	}

	// snaps the lock screen back, or slides it out when dragged past a third of the width
	final void animateSwipe(float startPosition) {
		// Integer division sets the threshold. On a 1080-pixel-wide screen it is 360: a release at
		// 300 animates back to 0, while one at 500 slides to 1080, and SlideEndListener runs when
		// that animation ends.
		if (startPosition < screenWidth / 3) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(foregroundLayout, "translationX", startPosition, 0);
			objectAnimator.setDuration(300);
			objectAnimator.start();
		} else {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(foregroundLayout, "translationX", startPosition, screenWidth);
			objectAnimator.setDuration(300);
			objectAnimator.addListener(new SlideEndListener(this));
			objectAnimator.start();
		}
	}

	final boolean detachLockScreenView(){
		// Returns whether an overlay was removed. A second call finds both fields null, does
		// nothing and returns false.
		if(windowManager!=null && lockView!=null){
			AppLog.logMessage("Lock Service detachLockScreenView()");
			if (timeTickReceiver != null) {
				unregisterReceiver(timeTickReceiver);
			}
			if (cornerAnimation != null && cornerAnimation.isRunning()) {
				cornerAnimation.stop();
			}
			windowManager.removeView(lockView);
			lockView = null;
			windowManager = null;
			isRunning = false;
			return true;
		}
		return false;
	}

}
