/*
 * Reports whether any network is connected, Wi-Fi or mobile alike, by asking NetworkStatus with
 * the stored context.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Context;

public class ConnectionChecker {
    private final Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        return NetworkStatus.getStatus(context) != 0;
    }
}
