/*
 * Callbacks that the foreground screen implements so it can update its controls, text and song
 * display as the service reports changes.
 */
package com.teltezo.listener;

import com.teltezo.model.Song;

/**
 * What MusicService reports to the screen in front (BaseActivity registers itself through
 * MusicService.setPlaybackListener).
 */
public interface PlaybackListener {

    /** A PlaybackStateCompat state: 2 paused, 3 playing, 6 buffering, 7 error. */
    void onPlaybackStateChanged(int state);

    /** Carries the new song's info text (its lyrics), which the screen shows. */
    void onSongInfo(String info);

    /**
     * Receives the song that has just become current.
     */
    void onSongChanged(Song song);
}
