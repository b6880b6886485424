/*
 * Ends a failed track-info attempt. It dismisses the player's dialog 3 and shows a long toast with
 * the unable_to_get_track_info message, using the player itself as the toast's context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390685181df455b1Closure19
  implements Runnable
{
  final Audioplayer_1586390685_181df455b1 audioplayer;

  Audioplayer1586390685181df455b1Closure19(Audioplayer_1586390685_181df455b1 audioplayer)
  {
    this.audioplayer = audioplayer;
  }

  @Override
  public void run()
  {
    this.audioplayer.removeDialog(3);
    Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
