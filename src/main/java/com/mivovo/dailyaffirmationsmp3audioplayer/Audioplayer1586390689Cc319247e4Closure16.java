package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689Cc319247e4Closure16 implements PlayerController.MediaCallback {
  final Audioplayer_1586390689_cc319247e4 player;
  final AudioItem item;
  
  Audioplayer1586390689Cc319247e4Closure16(Audioplayer_1586390689_cc319247e4 paramAudioplayer_1586390689_cc319247e4, AudioItem paramAudioItem)
  {
    this.player = paramAudioplayer_1586390689_cc319247e4;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    // only codes -3 and -1 keep their message
    if ((paramInt != -3) && (paramInt != -1)) {
      return;
    }
    this.player.errorMessage = paramString;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 paramTrackInfo2)
  {
    Audioplayer_1586390689_cc319247e4.access$3300(this.player, this.item, paramTrackInfo2);
  }
}
