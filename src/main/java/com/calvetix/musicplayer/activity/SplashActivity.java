package com.calvetix.musicplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;

import java.util.List;

/**
 * First screen: asks for storage, loads the songs and waits for the splash ad to settle, then
 * opens the main screen once.
 */
public class SplashActivity extends AppCompatActivity {
    /** Set by SplashAdListener when the splash ad has failed or was closed. */
    boolean adReady = false;
    /** SplashFallbackAdListener raises it to 3 once the fallback ad has failed. */
    int loadedAdCount = 0;
    private boolean initDone = false;
    private boolean mainOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new StoragePermissionListener(this))
                .check();
        loadAd(new SplashAdListener(this));
        loadAd(new SplashFallbackAdListener(this));
    }

    private void loadAd(AdListener listener) {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.full_ad_unit_id));
        ad.setAdListener(listener);
        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called by InitTask and by both ad listeners; only the last of them to finish opens the main
     * screen, and only once. The widget's action_expanded_panel is passed on.
     */
    void goToMain() {
        if (mainOpened || !initDone || !(adReady || loadedAdCount >= 3)) {
            return;
        }
        mainOpened = true;
        Intent intent = new Intent(this, MainActivity.class);
        if ("action_expanded_panel".equals(getIntent().getAction())) {
            intent.setAction("action_expanded_panel");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Loads the songs in the background, then the saved shuffle and repeat, then goes on.
     */
    static class InitTask extends AsyncTask<Void, Void, List<Song>> {
        private final SplashActivity activity;

        InitTask(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return MusicUtils.getSongs(activity.getApplicationContext(), null);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            // Refilled, never reassigned: the screens hold this list object.
            PlayerState.songs.clear();
            PlayerState.songs.addAll(songs);
            SharedPreferences prefs = PreferenceHelper.getPreferences(activity);
            PlayerState.shuffle = prefs.getBoolean("pref_shuffle", false);
            PlayerState.repeatOne = prefs.getBoolean("pref_repeat_one", false);
            PlayerState.repeatAll = prefs.getBoolean("pref_repeat_all", false);
            activity.initDone = true;
            activity.goToMain();
        }
    }
}
