/*
 * Runnable for a failed track-info lookup: it closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906863da93366adClosure19
  implements Runnable
{
  final Audioplayer_1586390686_3da93366ad activity;

  Audioplayer15863906863da93366adClosure19(Audioplayer_1586390686_3da93366ad activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);

    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
