// Stand-in for the support library's android.support.v4.content.ContextCompat (not served by any registry
// here): the one member this app calls, handing on to the Android framework.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ContextCompat {
    private ContextCompat() {}

    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }
}
