package net.rennelia.brac.bmfpoerptup.network;

import android.content.Context;

import net.rennelia.brac.bmfpoerptup.BkashColl.NetworkStatus;

public class InternetChecker {
    public static boolean isOnline(Context context) {
        return NetworkStatus.getStatus(context) != 0;
    }
}
