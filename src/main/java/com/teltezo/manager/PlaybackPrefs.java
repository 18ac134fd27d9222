/*
 * Static accessors over one private preferences file, with each getter and setter pair sharing a
 * key. Getters fall back to 0 or false for a key that was never written. Setters use apply, which
 * returns before the disk write finishes.
 */
package com.teltezo.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** Play mode and list sort flags, kept in the "PlaybackPrefs" preferences. */
public class PlaybackPrefs {

    /**
     * Called on every access; Android caches SharedPreferences by name, so repeat calls do not
     * reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PlaybackPrefs", Context.MODE_PRIVATE);
    }

    /** 1 shuffle, 0 off. */
    public static int getShuffleMode(Context context) {
        return prefs(context).getInt("shuffle", 0);
    }

    public static void saveShuffleMode(Context context, int mode) {
        prefs(context).edit().putInt("shuffle", mode).apply();
    }

    /** 1 repeat the current song, 0 off. */
    public static int getRepeatMode(Context context) {
        return prefs(context).getInt("repeat", 0);
    }

    public static void saveRepeatMode(Context context, int mode) {
        prefs(context).edit().putInt("repeat", mode).apply();
    }

    public static Boolean isProductionSortReversed(Context context) {
        // Boxed from getBoolean's primitive result, so it is never null.
        return prefs(context).getBoolean("production_sort_reversed", false);
    }

    public static void setProductionSortReversed(Context context, Boolean reversed) {
        // A null reversed throws NullPointerException when unboxed for putBoolean.
        prefs(context).edit().putBoolean("production_sort_reversed", reversed).apply();
    }

    public static Boolean isRadioSortReversed(Context context) {
        return prefs(context).getBoolean("radio_sort_reversed", false);
    }

    public static void setRadioSortReversed(Context context, Boolean reversed) {
        prefs(context).edit().putBoolean("radio_sort_reversed", reversed).apply();
    }
}
