/*
 * Handles the answer to a track-info request for one item. It closes dialog 3 and cancels the
 * pending request. It then fills the player's track fields from the item and the returned info,
 * rebuilds the info text, and swaps the old info dialog for dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689Cc319247e4Closure17 implements TrackInfoCallback {
  final Audioplayer_1586390689_cc319247e4 player;
  final AudioItem item;
  
  Audioplayer1586390689Cc319247e4Closure17(Audioplayer_1586390689_cc319247e4 audioplayer_1586390689_cc319247e4, AudioItem audioItem)
  {
    this.player = audioplayer_1586390689_cc319247e4;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1586390689_cc319247e4.cancelTrackInfoRequest(this.player);
    this.player.trackTitle = this.item.title;
    // A null result still opens the dialog, with artist, album and genre set to empty so no values
    // from an earlier track remain.
    if (trackInfo != null)
    {
      this.player.trackArtist = trackInfo.artist;
      this.player.trackAlbum = trackInfo.album;
      this.player.trackGenre = trackInfo.genre;
    }
    else
    {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }
    this.player.trackComment = "";
    this.player.trackDescription = this.item.description;
    // The text is rebuilt only after every field above has been set, so it shows this item and not
    // the last one.
    Audioplayer_1586390689_cc319247e4.updateTrackInfoText(this.player);
    this.player.showingTrackInfo = true;
    Audioplayer_1586390689_cc319247e4.removeTrackInfoDialog(this.player);
    this.player.showDialog(2);
  }
}
