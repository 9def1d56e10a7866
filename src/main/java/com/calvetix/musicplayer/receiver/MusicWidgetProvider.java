/*
 * Builds the home-screen widget's RemoteViews from the in-memory playback state, falling back to
 * the song saved under "song_id" when nothing valid is loaded. onUpdate applies a freshly built
 * set of views to each widget id. buildRemoteViews is public static, so it can be called without a
 * provider instance. Each build makes seven PendingIntents whose request codes come from a counter
 * kept in preferences, and it writes the advanced counter back. It also sends the stored
 * repeat-one flag to PlaybackService's handler when that handler is set.
 */
package com.calvetix.musicplayer.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.mednewapp.mp3.playermusic.R;
import com.calvetix.musicplayer.activity.SplashActivity;
import com.calvetix.musicplayer.model.Song;
import com.calvetix.musicplayer.util.MusicUtils;
import com.calvetix.musicplayer.util.PlayerState;
import com.calvetix.musicplayer.util.PreferenceHelper;
import com.calvetix.musicplayer.service.PlaybackService;

public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Loaded from "pref_req_code" at the start of every build and written back at its end, so
     * between builds it only mirrors the stored value.
     */
    static int requestCode;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id triggers its own build, so preferences are read and the request counter advances
        // by seven once per widget.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only delegates, so the framework still dispatches update broadcasts to onUpdate.
        super.onReceive(context, intent);
    }

    public static RemoteViews buildRemoteViews(Context context) {
        // Fallback covers, one of which is picked by PreferenceHelper.indexFor from the song title
        // and this array's length when no artwork bitmap loads.
        int[] drawables = {
                R.drawable.default_art_0,
                R.drawable.default_art_1,
                R.drawable.default_art_2,
                R.drawable.default_art_3
        };

        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        // Starts at 10 when nothing is stored. Each post-increment moves the base by one, so with
        // 10 stored the activity intent gets 28, play gets 30, pause gets 32, and 17 is saved at
        // the end.
        requestCode = preferences.getInt("pref_req_code", 10);
        Intent openExpanded = new Intent(context, SplashActivity.class);
        openExpanded.setAction("action_expanded_panel");
        PendingIntent openExpandedPlayerPending = PendingIntent.getActivity(context,
                requestCode++ + 18,
                openExpanded,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Each button starts PlaybackService with its own action string, and because PendingIntent
        // matching compares actions, these stay distinct PendingIntents.
        Intent play = new Intent(context, PlaybackService.class);
        play.setAction("action_play");
        PendingIntent playPending = PendingIntent.getService(context,
                requestCode++ + 19,
                play,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pause = new Intent(context, PlaybackService.class);
        pause.setAction("action_pause");
        PendingIntent pausePending = PendingIntent.getService(context,
                requestCode++ + 20,
                pause,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent prev = new Intent(context, PlaybackService.class);
        prev.setAction("action_previous");
        PendingIntent prevPending = PendingIntent.getService(context,
                requestCode++ + 22,
                prev,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent next = new Intent(context, PlaybackService.class);
        next.setAction("action_next");
        PendingIntent nextPending = PendingIntent.getService(context,
                requestCode++ + 21,
                next,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent shuffle = new Intent(context, PlaybackService.class);
        shuffle.setAction("action_play_shuffle_widget");
        PendingIntent shufflePending = PendingIntent.getService(context,
                requestCode++ + 24,
                shuffle,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent repeat = new Intent(context, PlaybackService.class);
        repeat.setAction("action_play_repeat_widget");
        PendingIntent repeatPending = PendingIntent.getService(context,
                requestCode++ + 25,
                repeat,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_widget_provider_layout);
        views.setOnClickPendingIntent(R.id.song_thumbnail, openExpandedPlayerPending);
        views.setOnClickPendingIntent(R.id.btn_pre_song, prevPending);
        views.setOnClickPendingIntent(R.id.btn_next_song, nextPending);
        views.setOnClickPendingIntent(R.id.btn_pause, pausePending);
        views.setOnClickPendingIntent(R.id.btn_play, playPending);
        views.setOnClickPendingIntent(R.id.btn_shuffle, shufflePending);
        views.setOnClickPendingIntent(R.id.btn_repeat, repeatPending);

        // Checking currentIndex against the playlist bounds keeps the get below from throwing. An
        // index of -1 or an empty playlist sends control to the saved-song branch instead.
        if (PlayerState.currentIndex >= 0 &&
                PlayerState.currentIndex < PlayerState.playlist.size() &&
                !PlayerState.playlist.isEmpty()) {

            // Exactly one of the two buttons is visible: play while paused, pause while playing.
            if (PlayerState.paused) {
                views.setViewVisibility(R.id.btn_pause, View.GONE);
                views.setViewVisibility(R.id.btn_play, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.btn_pause, View.VISIBLE);
                views.setViewVisibility(R.id.btn_play, View.GONE);
            }

            Song selectedSong = PlayerState.playlist.get(PlayerState.currentIndex);
            String title = selectedSong.getTitle();
            // A null or empty title becomes "Song Unknown", and that replacement also feeds the
            // cover index below.
            if (TextUtils.isEmpty(title)) {
                title = "Song Unknown";
            }
            String artist = TextUtils.isEmpty(selectedSong.getArtist()) ? "Unknown" : selectedSong.getArtist();
            views.setTextViewText(R.id.song_title, title);
            views.setTextViewText(R.id.song_artist, artist);
            // set cover
            Bitmap cover = MusicUtils.loadBitmap(context, selectedSong.getId());
            if (cover != null) {
                views.setImageViewBitmap(R.id.song_thumbnail, cover);
            } else {
                int index = PreferenceHelper.indexFor(title, drawables.length);
                views.setImageViewResource(R.id.song_thumbnail, drawables[index]);
            }

        } else {
            // No valid in-memory song, so the play button shows. The song is looked up by the id
            // stored under "song_id", which defaults to 0 when unset.
            views.setViewVisibility(R.id.btn_pause, View.GONE);
            views.setViewVisibility(R.id.btn_play, View.VISIBLE);

            long currentId = preferences.getLong("song_id", 0);
            Song last = MusicUtils.findSong(context, currentId);
            if (last != null) {
                // Here title and artist are shown as stored, without the "Unknown" fallbacks of
                // the branch above, and the raw title picks the cover.
                views.setTextViewText(R.id.song_title, last.getTitle());
                views.setTextViewText(R.id.song_artist, last.getArtist());
                Bitmap lastCover = MusicUtils.loadBitmap(context, last.getId());
                if (lastCover != null) {
                    views.setImageViewBitmap(R.id.song_thumbnail, lastCover);
                } else {
                    String title = last.getTitle();
                    int index = PreferenceHelper.indexFor(title, drawables.length);
                    views.setImageViewResource(R.id.song_thumbnail, drawables[index]);
                }
            } else {
                views.setTextViewText(R.id.song_title, context.getString(R.string.no_song_selected));
                views.setTextViewText(R.id.song_artist, context.getString(R.string.no_artist));
                views.setImageViewResource(R.id.song_thumbnail, R.drawable.default_art_2);
            }
        }

        // Shuffle and repeat icons come from preferences rather than PlayerState, so they show the
        // last saved setting.
        boolean useShuffle = preferences.getBoolean("pref_shuffle", false);
        if (useShuffle) {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_shuffle);
        } else {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_no_shuffle_white);
        }

        boolean isRepeatOne = preferences.getBoolean("pref_repeat_one", false);
        boolean isRepeatAll = preferences.getBoolean("pref_repeat_all", false);
        // The repeat-one icon needs both flags set. For example, repeat-one true with repeat-all
        // false falls through to the no-repeat icon.
        if (isRepeatOne && isRepeatAll) {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_one);
        } else if (isRepeatAll) {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_all);
        } else {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.ic_non_repeat_white);
        }

        // Sends message code 10 with the stored repeat-one flag as its object. This is skipped
        // while PlaybackService has no handler set.
        Handler handler = PlaybackService.instanceHandler;
        if (handler != null) {
            Message message = handler.obtainMessage(10, isRepeatOne);
            handler.sendMessage(message);
        }

        // Saving the advanced counter means the next build, even in a new process, starts from new
        // request codes.
        preferences.edit().putInt("pref_req_code", requestCode).apply();
        return views;
    }
}
