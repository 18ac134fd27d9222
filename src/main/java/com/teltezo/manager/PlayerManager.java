/*
 * Gives every screen one shared entry point to playback, which reads the static service field at
 * each call rather than keeping a reference. That field is set and cleared from outside, so every
 * method checks it first and answers with a harmless default instead of throwing. Callers
 * therefore need no binding checks of their own, and can safely call before the service connects.
 */
package com.teltezo.manager;

import com.teltezo.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The player controls of the screens, passed on to the bound MusicService. Until the service is
 * bound every answer is a default (nothing playing, an empty song, an empty queue, 0).
 */
public class PlayerManager {

    /** Set by BaseActivity when the service connects, cleared when it disconnects. */
    public static MusicService service;

    private static PlayerManager instance;

    /**
     * Creates the one instance lazily on the first call, and later calls return the same object.
     * It keeps no state of its own, so every caller sees the same service.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setRepeat(int mode) {
        if (service != null) {
            service.setRepeatMode(mode);
        }
    }

    public void setShuffle(int mode) {
        if (service != null) {
            service.setShuffleMode(mode);
        }
    }

    public int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return service != null ? service.getPosition() : 0;
    }

    public void seekTo(int millis) {
        if (service != null) {
            service.seekTo(millis);
        }
    }

    public void previous() {
        if (service != null) {
            service.previous();
        }
    }

    public void next() {
        if (service != null) {
            service.next();
        }
    }

    /**
     * An unbound player returns a fresh empty list each time, so callers can iterate it without a
     * null check.
     */
    public List<Song> getQueue() {
        return service != null ? service.getPlaylist() : new ArrayList<Song>();
    }

    /**
     * An unbound player reports a blank Song whose fields are all null except duration, which is
     * "0".
     */
    public Song getCurrentSong() {
        return service != null ? service.getCurrentTrack() : new Song();
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public int getAudioSessionId() {
        return service != null ? service.getAudioSessionId() : 0;
    }

    /**
     * Pauses while playing, else resumes the loaded track; when no track is loaded (the position
     * reads -1, e.g. after a failed load) the current song of the queue is played again.
     */
    public void togglePlayPause() {
        // With no bound service a press does nothing at all, not even a message.
        if (service == null) {
            return;
        }
        if (service.isPlaying()) {
            service.pause();
        } else if (service.getPosition() >= 0) {
            service.resume();
        } else if (!service.getPlaylist().isEmpty()) {
            service.play();
        }
    }
}
