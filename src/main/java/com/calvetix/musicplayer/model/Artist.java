/*
 * Holds one artist's id, name and track count, all fixed at construction.
 */
package com.calvetix.musicplayer.model;

public class Artist {
    private final long id;
    private final String name;
    private final int numberOfTracks;

    public Artist(long id, String name, int numberOfTracks) {
        this.id = id;
        this.name = name;
        this.numberOfTracks = numberOfTracks;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }
}
