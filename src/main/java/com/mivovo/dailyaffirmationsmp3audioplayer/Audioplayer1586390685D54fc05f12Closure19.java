/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the activity as the toast's context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390685D54fc05f12Closure19
  implements Runnable
{
  final Audioplayer_1586390685_d54fc05f12 activity;
  
  Audioplayer1586390685D54fc05f12Closure19(Audioplayer_1586390685_d54fc05f12 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
