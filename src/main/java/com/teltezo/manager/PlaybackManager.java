/*
 * A lazily created singleton with no state of its own. play and playSongs are equivalent entry
 * points that forward to PlayerManager's static service field.
 */
package com.teltezo.manager;

import com.teltezo.model.Song;

import java.util.List;

/** Plays a list from a position through the service that PlayerManager holds. */
public class PlaybackManager {

    /** Set once something was played; MainActivity clears it when it stops the service. */
    public static PlaybackManager instance;

    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public void play(List<Song> songs, int position) {
        playSongs(songs, position);
    }

    /** The service keeps the list itself as its queue. Nothing happens until it is bound. */
    public void playSongs(List<Song> songs, int position) {
        // A request made before binding is dropped, not queued, so it will not play later.
        if (PlayerManager.service != null) {
            PlayerManager.service.playList(position, songs);
        }
    }
}
