/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched,
 * using the player as the toast's context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390689Cc319247e4Closure19 implements Runnable {
  final Audioplayer_1586390689_cc319247e4 player;
  
  Audioplayer1586390689Cc319247e4Closure19(Audioplayer_1586390689_cc319247e4 audioplayer_1586390689_cc319247e4)
  {
    this.player = audioplayer_1586390689_cc319247e4;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
