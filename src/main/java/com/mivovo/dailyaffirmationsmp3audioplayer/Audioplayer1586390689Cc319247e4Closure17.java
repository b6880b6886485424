package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689Cc319247e4Closure17 implements TrackInfoCallback {
  final Audioplayer_1586390689_cc319247e4 player;
  final AudioItem item;
  
  Audioplayer1586390689Cc319247e4Closure17(Audioplayer_1586390689_cc319247e4 paramAudioplayer_1586390689_cc319247e4, AudioItem paramAudioItem)
  {
    this.player = paramAudioplayer_1586390689_cc319247e4;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1586390689_cc319247e4.access$5300(this.player);
    this.player.trackTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.player.trackArtist = paramTrackInfo.artist;
      this.player.trackAlbum = paramTrackInfo.album;
      this.player.trackGenre = paramTrackInfo.genre;
    }
    else
    {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    this.player.trackComment = "";
    this.player.trackDescription = this.item.description;
    Audioplayer_1586390689_cc319247e4.access$5100(this.player);
    this.player.showingTrackInfo = true;
    Audioplayer_1586390689_cc319247e4.access$5500(this.player);
    this.player.showDialog(2);
  }
}
