/*
 * Keeps the last known connection type in one static field. updateConnectivity reads the system's
 * active network and sets that field, and getConnectivityStatus returns it, so callers must update
 * first to get a current answer.
 */
package com.teltezo.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * Starts as not connected, so a read before any update reports no network.
     */
    private static int status = TYPE_NOT_CONNECTED;

    /** Reads the active network into the status that getConnectivityStatus returns. */
    public static void updateConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            status = TYPE_NOT_CONNECTED;
        } else {
            // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, counts as
            // mobile.
            status = info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
        }
    }

    /** The status as of the last updateConnectivity. */
    public static int getConnectivityStatus(Context context) {
        return status;
    }
}
