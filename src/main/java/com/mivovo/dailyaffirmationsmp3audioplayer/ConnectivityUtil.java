package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, from the application context AudioCacheService hands it.
 */

public class ConnectivityUtil {

    static Context context;

    public static boolean isOnline() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
