/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * so it needs a thread with a Looper.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906886a71d48f74Closure19
    implements Runnable
{
    final Audioplayer_1586390688_6a71d48f74 player;

    Audioplayer15863906886a71d48f74Closure19(Audioplayer_1586390688_6a71d48f74 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
