/*
 * Holds one playlist's id, name and song count. Only the name can change afterwards, so a rename
 * updates the object in place while the count stays as read.
 */
package com.calvetix.musicplayer.model;

public class Playlist {
    private final long id;
    private String name;
    private final int numberOfSongs;

    public Playlist(long id, String name, int numberOfSongs) {
        this.id = id;
        this.name = name;
        this.numberOfSongs = numberOfSongs;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * PlaylistDialog uses this count as the insert position of an appended song.
     */
    public int getNumberOfSongs() {
        return numberOfSongs;
    }
}
