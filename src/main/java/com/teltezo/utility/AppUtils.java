/*
 * Holds static helpers shared by the screens and the player. They cover theme selection, toasts,
 * text formats for times and counts, the location of downloaded song files, API-level checks,
 * stored preference reads and a network test for ads. Its only state is accentColor, which
 * highlightButton reads, so that field must be written before buttons are highlighted. Stored
 * values come from the "VALUES" preferences file.
 */
package com.teltezo.utility;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import com.khmersongfree.R;
import com.teltezo.ApplicationPlayer;
import com.teltezo.model.Song;

import java.io.File;
import java.util.Locale;

public class AppUtils {

    /** Only the ordinal is used: it travels as the long "tagfor" extra and AlbumsAdapter.category. */
    public enum Category { Albums, Singer, Playlist, Production }

    /** The current theme's colorAccent, written by BaseActivity.initViews. */
    public static int accentColor;

    /** Indexed by the value saved under "VALUES"/"THEME". */
    private static final int[] THEMES = {R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2,
            R.style.AppTheme3, R.style.AppTheme4};

    /**
     * theme must be 0 to 4, the indexes of THEMES; any other value throws
     * ArrayIndexOutOfBoundsException. It must run before the activity inflates its views to take
     * effect.
     */
    public static void applyTheme(Context context, int theme) {
        context.setTheme(THEMES[theme]);
    }

    /**
     * Highlighting tints the icon with accentColor; clearing removes any tint, not only the
     * accent.
     */
    public static void highlightButton(Context context, ImageView button, boolean highlight) {
        if (highlight) {
            button.setColorFilter(accentColor);
        } else {
            button.clearColorFilter();
        }
    }

    /**
     * showMessage and showToast both show the same short toast.
     */
    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 83000 ms gives "01:23". */
    public static CharSequence formatTime(int millis) {
        // Integer division drops leftover milliseconds, so 83999 ms also gives "01:23". Minutes
        // are not capped, so one hour shows as "60:00".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 950 gives "950", 1234 gives "1.2K", 2500000 gives "2.5M". */
    public static CharSequence formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            // One decimal is kept with rounding, so 1260 gives "1.3K".
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    /** A downloaded song is kept in the music folder as its id plus ".mp3". */
    public static File songFile(Song song) {
        // The name depends only on the id, so deleteSongFile reaches the same file that
        // addToLocalSongs downloads to.
        return new File(ApplicationPlayer.musicDirectory, song.getId() + ".mp3");
    }

    public static void deleteSongFile(Song song) {
        // The result of delete is ignored, so a missing file raises no error here.
        songFile(song).delete();
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Notification.Builder.setShowWhen exists from API 17. */
    public static boolean hideNotificationTime() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Back online without a user id: try to pick the stored one up again. */
    public static void onNetworkAvailable(Context context) {
        initUserId(context);
    }

    /** The value stored under the key as given (no decoding), or null. */
    public static String resolveValue(String key) {
        // Uses the application context, so it can be called where no activity is at hand.
        return ApplicationPlayer.appContext.getSharedPreferences("VALUES", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void initUserId(Context context) {
        // Overwrites userId on every call, with null when nothing is stored under "USER_ID".
        ApplicationPlayer.userId = context.getSharedPreferences("VALUES", Context.MODE_PRIVATE).getString("USER_ID", null);
    }

    /** Ads are only requested while a network is up. */
    public static boolean canShowAds(Context context) {
        // The status is refreshed first, because getConnectivityStatus only returns the value
        // cached by the last update.
        ConnectivityUtil.updateConnectivity(context);
        return ConnectivityUtil.getConnectivityStatus(context) != ConnectivityUtil.TYPE_NOT_CONNECTED;
    }
}
