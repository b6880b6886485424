/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained,
 * using the player as the toast's context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906880eebdb33c5Closure19 implements Runnable {
    final Audioplayer_1586390688_0eebdb33c5 player;


    Audioplayer15863906880eebdb33c5Closure19(Audioplayer_1586390688_0eebdb33c5 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
