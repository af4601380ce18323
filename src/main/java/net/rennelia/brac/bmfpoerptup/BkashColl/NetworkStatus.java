/*
 * Turns the active network reported by the platform connectivity service into a small code that
 * callers compare against zero.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection: 0 offline, 1 Wi-Fi, 2 mobile or any other network.
 */
public class NetworkStatus {
    public static int getStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as offline.
        if (info == null || !info.isConnected())
            return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
