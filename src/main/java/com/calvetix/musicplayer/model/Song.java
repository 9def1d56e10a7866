package com.calvetix.musicplayer.model;

/**
 * One song of the media store. Two songs are equal when their ids are, so a detail list and
 * PlayerState.songs can hold different objects for the same song.
 */
public class Song {
    private final long id;
    private String title;
    private final String artist;
    private final String album;
    private String path;

    public Song(long id, String title, String artist, String album, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && ((Song) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
