/*
 * A mutable value object passed between lists, the store and the player; it has only getters and
 * setters. Several names share one field: getTypeId and getSingerId both read singerId,
 * getPageView reads views, and setProductionName writes production. equals is not overridden, so
 * two Songs with the same id are still different objects.
 */
package com.teltezo.model;

/**
 * A song of the catalogue, the song library or a playlist, or a radio station made playable by
 * AllRadiosFragment. Each property has one field, whichever name a caller reads it by.
 */
public class Song {
    private String id;
    private String title;
    private String image;
    /** What MusicService plays; a radio's stream address is set here. */
    private String path;
    private String albumId;
    /** Also the type: radios carry "-1" here, the mark the radio checks test. */
    private String singerId;
    private String size;
    /** Length in ms as text; radios have none, and MusicService parses it, hence "0". */
    private String duration = "0";
    /** Play count as digits, shown as the page view count. */
    private String views;
    private String downloads;
    /** LRC lyrics, also what MusicService reports as the song's info. */
    private String lyric;
    private String production;
    private String singerName;
    private String description;

    /**
     * Every field starts null except duration, so a default Song parses as a zero-length track.
     */
    public Song() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSingerId() {
        return singerId;
    }

    /**
     * Returns singerId, so setting a singer id also changes the type that the radio checks read.
     */
    public String getTypeId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns the views text unchanged. A caller turning it into a number must handle null,
     * because a new Song has none.
     */
    public String getPageView() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getProduction() {
        return production;
    }

    /**
     * Writes the field that getProduction reads; there is no method named setProduction.
     */
    public void setProductionName(String production) {
        this.production = production;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
