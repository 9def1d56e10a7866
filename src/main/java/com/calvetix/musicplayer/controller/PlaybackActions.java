/*
 * Static helpers that control the playback service by starting it with an intent whose action
 * string names a command. Only the shuffle command also carries an extra, the song list id. Every
 * call goes through startService, which creates the service if it is not already running.
 */
package com.calvetix.musicplayer.controller;

import android.content.Context;
import android.content.Intent;

import com.calvetix.musicplayer.service.PlaybackService;

public class PlaybackActions {
    /**
     * The id travels under the extra key song_list_id. The action strings and this key must match
     * what the service checks for.
     */
    public static void playShuffle(Context context, long songListId) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_play_shuffle");
        i.putExtra("song_list_id", songListId);
        context.startService(i);
    }

    public static void pause(Context context) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_pause");
        context.startService(i);
    }

    public static void play(Context context) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_play");
        context.startService(i);
    }

    public static void previous(Context context) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_previous");
        context.startService(i);
    }

    public static void startCountdown(Context context) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_time_countdown");
        context.startService(i);
    }

    public static void next(Context context) {
        Intent i = new Intent(context, PlaybackService.class);
        i.setAction("action_next");
        context.startService(i);
    }
}
