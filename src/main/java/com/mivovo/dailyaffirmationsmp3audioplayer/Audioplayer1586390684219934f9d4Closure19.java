/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message, for use when a
 * track-info lookup fails.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390684219934f9d4Closure19 implements Runnable {
    final Audioplayer_1586390684_219934f9d4 activity;

    Audioplayer1586390684219934f9d4Closure19(Audioplayer_1586390684_219934f9d4 audioplayer_1586390684_219934f9d4) {
        this.activity = audioplayer_1586390684_219934f9d4;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
