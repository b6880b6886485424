/*
 * Connects player callbacks for one audio item back to the owning activity. An error message is
 * stored on the activity only for codes -3 and -1, and track info is passed together with the item
 * to the activity's static handler.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685D54fc05f12Closure16
  implements PlayerController.MediaCallback
{
  final Audioplayer_1586390685_d54fc05f12 activity;
  final AudioItem item;
  
  Audioplayer1586390685D54fc05f12Closure16(Audioplayer_1586390685_d54fc05f12 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Any other code is ignored, and lastErrorMessage keeps its previous value.
    if ((code != -3) && (code != -1)) {
      return;
    }
    activity.lastErrorMessage = message;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo)
  {
    Audioplayer_1586390685_d54fc05f12.onTrackInfoRead(activity, item, trackInfo);
  }
}
