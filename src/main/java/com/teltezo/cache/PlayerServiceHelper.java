/*
 * Keeps the application context and forwards each reload to SongStore's shared instance,
 * discarding whatever SongStore returns.
 */
package com.teltezo.cache;

import android.content.Context;
import android.content.pm.PackageManager;

/** Reloads the user's playlists and recent (downloaded) songs from SongStore when back online. */
public class PlayerServiceHelper {

    private static PlayerServiceHelper instance;
    private final Context context;

    private PlayerServiceHelper(Context context) {
        this.context = context;
    }

    public static synchronized PlayerServiceHelper getInstance(Context context) {
        // Only the first caller's context is used, and the application context is kept so that no
        // activity is held.
        if (instance == null) {
            instance = new PlayerServiceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void loadPlaylists() throws PackageManager.NameNotFoundException {
        // The NameNotFoundException comes from SongStore.getPlaylists and passes to the caller
        // unhandled.
        SongStore.getInstance(context).getPlaylists(true);
    }

    public void loadRecentSongs() {
        SongStore.getInstance(context).getAllSongs();
    }
}
