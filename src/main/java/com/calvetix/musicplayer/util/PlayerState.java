package com.calvetix.musicplayer.util;

import com.calvetix.musicplayer.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * What plays, shared by the service, the screens, the widget and the lock screen. songs (every
 * song) and playlist (what plays, at currentIndex) are one list object each for the app's life:
 * their content changes, the fields are never reassigned.
 */
public class PlayerState {
    public static final List<Song> songs = new ArrayList<>();
    public static final List<Song> playlist = new ArrayList<>();
    /** Indices into playlist, in the order they were played; the last one is the playing song. */
    public static final List<Integer> history = new ArrayList<>();
    public static int currentIndex = 0;
    /** The row of songs tapped last in Songs or Search; without queueActive the full list plays from it. */
    public static int playingIndex = 0;
    public static long playingId = -1;
    public static boolean queueActive = false;
    public static boolean paused = true;
    public static boolean shuffle = false;
    public static boolean repeatAll = false;
    public static boolean repeatOne = false;

    /** Starts a new shuffle round: only the playing song counts as played. */
    public static void reshuffle() {
        history.clear();
        if (currentIndex >= 0 && currentIndex < playlist.size()) {
            history.add(currentIndex);
        }
    }
}
