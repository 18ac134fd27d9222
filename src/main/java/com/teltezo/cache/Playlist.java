/*
 * Fields are set only in the constructor, so a changed song count needs a fresh Playlist read from
 * the store.
 */
package com.teltezo.cache;

/**
 * A row of the Playlists table: its id, name and stored song count.
 */
public class Playlist {

    private long id;
    private String name;
    private long songCount;

    public Playlist(long id, String name, long songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSongCount() {
        return songCount;
    }
}
