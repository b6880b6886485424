/*
 * Runnable that closes dialog 3 and shows a long toast with the unable-to-get-track-info string,
 * using the player as the toast's context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906860489487c35Closure19
    implements Runnable
{

    Audioplayer15863906860489487c35Closure19(Audioplayer_1586390686_0489487c35 player)
    {
        owner = player;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1586390686_0489487c35 owner;
}
