/*
 * Forwards player callbacks for one audio item to the activity: track info goes to the activity's
 * static onTrackInfoRead handler with that item, and an error message is kept only when the code
 * is -3 or -1.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906863da93366adClosure16
  implements PlayerController.MediaCallback
{
  final Audioplayer_1586390686_3da93366ad activity;
  final AudioItem item;

  Audioplayer15863906863da93366adClosure16(Audioplayer_1586390686_3da93366ad activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo)
  {
    Audioplayer_1586390686_3da93366ad.onTrackInfoRead(this.activity, this.item, trackInfo);
  }

  @Override
  public final void onError(String message, int code) {
    if ((code == -3) || (code == -1)) {
      this.activity.lastErrorMessage = message;
    }
  }
}
