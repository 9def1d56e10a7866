/*
 * Holds one album's id, title, artist and track count, all fixed once built, with no setters.
 */
package com.calvetix.musicplayer.model;

public class Album {
    private final long id;
    private final String title;
    private final String artist;
    private final int numberOfTracks;

    public Album(long id, String title, String artist, int numberOfTracks) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.numberOfTracks = numberOfTracks;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }
}
