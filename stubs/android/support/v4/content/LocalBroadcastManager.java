// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager (not served by any
// registry here): the members this app calls, handing on to androidx.localbroadcastmanager 1.1.0.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /**
     * Each call returns a new wrapper, unlike the support library's single shared instance, though
     * the wrapped androidx manager is shared.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
