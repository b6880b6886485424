/*
 * Media callback tied to one player and one audio item. It stores the error message in the player
 * only for two codes. It hands track info to the player's static onTrackInfoRead, together with
 * the item it was made for.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689Cc319247e4Closure16 implements PlayerController.MediaCallback {
  final Audioplayer_1586390689_cc319247e4 player;
  final AudioItem item;
  
  Audioplayer1586390689Cc319247e4Closure16(Audioplayer_1586390689_cc319247e4 audioplayer_1586390689_cc319247e4, AudioItem audioItem)
  {
    this.player = audioplayer_1586390689_cc319247e4;
    this.item = audioItem;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // only codes -3 and -1 keep their message
    if ((code != -3) && (code != -1)) {
      return;
    }
    // Other codes leave errorMessage as it was, so an earlier message is kept.
    this.player.errorMessage = message;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo2)
  {
    Audioplayer_1586390689_cc319247e4.onTrackInfoRead(this.player, this.item, trackInfo2);
  }
}
