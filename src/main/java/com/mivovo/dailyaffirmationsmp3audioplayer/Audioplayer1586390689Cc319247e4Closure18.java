/*
 * Runnable fallback that opens dialog 2 for one item, using only the item's title and description
 * and blanking the other fields. It does the same dialog and request cleanup as the track-info
 * callback, but needs no returned info.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689Cc319247e4Closure18 implements Runnable {
  final Audioplayer_1586390689_cc319247e4 player;
  final AudioItem item;
  
  Audioplayer1586390689Cc319247e4Closure18(Audioplayer_1586390689_cc319247e4 audioplayer_1586390689_cc319247e4, AudioItem audioItem)
  {
    this.player = audioplayer_1586390689_cc319247e4;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1586390689_cc319247e4.cancelTrackInfoRequest(this.player);
    Audioplayer_1586390689_cc319247e4.removeTrackInfoDialog(this.player);
    // Title and description always come from the item, so they are filled even though no track
    // info was read.
    this.player.trackTitle = this.item.title;
    this.player.trackArtist = "";
    this.player.trackAlbum = "";
    this.player.trackGenre = "";
    this.player.trackComment = "";
    this.player.trackDescription = this.item.description;
    Audioplayer_1586390689_cc319247e4.updateTrackInfoText(this.player);
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
