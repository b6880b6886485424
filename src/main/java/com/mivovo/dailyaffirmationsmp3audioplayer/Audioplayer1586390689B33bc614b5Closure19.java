/*
 * Closes dialog 3 and shows a long toast, built on the Activity as context, telling the user that
 * the track info could not be fetched.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390689B33bc614b5Closure19 implements Runnable {
    final Audioplayer_1586390689_b33bc614b5 outer;

    Audioplayer1586390689B33bc614b5Closure19(Audioplayer_1586390689_b33bc614b5 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
