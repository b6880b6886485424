/*
 * Adapts a media callback for one audio item to the player. Track info goes to the player's static
 * onTrackInfoRead together with that item, and an error message is stored on the player only for
 * codes -1 and -3.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685181df455b1Closure16 implements PlayerController.MediaCallback
{
  final Audioplayer_1586390685_181df455b1 audioplayer;
  final AudioItem item;

  Audioplayer1586390685181df455b1Closure16(Audioplayer_1586390685_181df455b1 audioplayer, AudioItem audioitem)
  {
    this.audioplayer = audioplayer;
    this.item = audioitem;
  }

  @Override
  public void onTrackInfo(TrackInfo2 info)
  {
    Audioplayer_1586390685_181df455b1.onTrackInfoRead(this.audioplayer, this.item, info);
  }

  @Override
  public void onError(String message, int code)
  {
    // Any code other than -3 or -1 returns at once. Those two cases are empty and fall out of the
    // switch to store the message.
    switch (code)
    {
    default:
      return;
    case -3:
    case -1:
    }
    this.audioplayer.trackInfoMessage = message;
  }
}
