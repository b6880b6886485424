/*
 * Handles a finished track-info lookup for one audio item. It closes dialog 3 and cancels the
 * pending request. It then copies the item's title and path, plus the artist, album and year from
 * the result, into the player's track fields. Last, it refreshes the text, marks the info ready
 * and shows dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685181df455b1Closure17
  implements TrackInfoCallback
{
  final Audioplayer_1586390685_181df455b1 audioplayer;
  final AudioItem item;

  Audioplayer1586390685181df455b1Closure17(Audioplayer_1586390685_181df455b1 audioplayer, AudioItem audioitem)
  {
    this.audioplayer = audioplayer;
    this.item = audioitem;
  }

  @Override
  public void onTrackInfo(TrackInfo info)
  {
    this.audioplayer.removeDialog(3);
    Audioplayer_1586390685_181df455b1.cancelTrackInfoRequest(this.audioplayer);
    this.audioplayer.trackTitle = this.item.title;
    // A null result still completes the flow. Artist, album and year are set to empty strings, so
    // nothing from an earlier track is left in them.
    if (info != null)
    {
      this.audioplayer.trackArtist = info.artist;
      this.audioplayer.trackAlbum = info.album;
      this.audioplayer.trackYear = info.year;
    }
    else
    {
      this.audioplayer.trackArtist = "";
      this.audioplayer.trackAlbum = "";
      this.audioplayer.trackYear = "";
    }
    this.audioplayer.trackComment = "";
    this.audioplayer.trackPath = this.item.path;
    // This runs only after every field is assigned, so the text is built from this item's values
    // alone.
    Audioplayer_1586390685_181df455b1.updateTrackInfoText(this.audioplayer);
    this.audioplayer.trackInfoReady = true;
    Audioplayer_1586390685_181df455b1.removeTrackInfoDialog(this.audioplayer);
    this.audioplayer.showDialog(2);
  }
}
