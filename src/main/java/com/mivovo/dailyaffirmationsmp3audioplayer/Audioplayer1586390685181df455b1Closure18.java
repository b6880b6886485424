/*
 * Completes the track-info flow for one item with no lookup result. It closes dialog 3, cancels
 * the request and removes the track-info dialog. It then fills the player's fields with the item's
 * title and path and leaves the rest empty, refreshes the text, sets the ready flag and shows
 * dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685181df455b1Closure18
  implements Runnable
{
  final Audioplayer_1586390685_181df455b1 audioplayer;
  final AudioItem item;

  Audioplayer1586390685181df455b1Closure18(Audioplayer_1586390685_181df455b1 audioplayer, AudioItem audioitem)
  {
    this.audioplayer = audioplayer;
    this.item = audioitem;
  }

  @Override
  public void run()
  {
    this.audioplayer.removeDialog(3);
    Audioplayer_1586390685_181df455b1.cancelTrackInfoRequest(this.audioplayer);
    Audioplayer_1586390685_181df455b1.removeTrackInfoDialog(this.audioplayer);
    // Only title and path come from the item. Artist, album, year and comment are cleared so no
    // earlier track's metadata survives.
    this.audioplayer.trackTitle = this.item.title;
    this.audioplayer.trackArtist = "";
    this.audioplayer.trackAlbum = "";
    this.audioplayer.trackYear = "";
    this.audioplayer.trackComment = "";
    this.audioplayer.trackPath = this.item.path;
    Audioplayer_1586390685_181df455b1.updateTrackInfoText(this.audioplayer);
    this.audioplayer.trackInfoReady = true;
    this.audioplayer.showDialog(2);
  }
}
