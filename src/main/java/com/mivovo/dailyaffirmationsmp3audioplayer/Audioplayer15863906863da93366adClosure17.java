/*
 * Handles a track-info result for one item by closing dialog 3, cancelling the pending request,
 * filling the activity's track fields from the item and the result, refreshing the info text,
 * marking the info ready and then showing dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906863da93366adClosure17
  implements TrackInfoCallback
{
  final Audioplayer_1586390686_3da93366ad activity;
  final AudioItem item;

  Audioplayer15863906863da93366adClosure17(Audioplayer_1586390686_3da93366ad activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    Audioplayer_1586390686_3da93366ad.cancelTrackInfoRequest(this.activity);
    this.activity.trackTitle = this.item.title;

    // A null result still yields a full record, because artist, album and genre are overwritten
    // with empty strings, so no values from an earlier track remain.
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackGenre = trackInfo.genre;
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }

    this.activity.trackComment = "";
    this.activity.trackPath = this.item.path;

    Audioplayer_1586390686_3da93366ad.updateTrackInfoText(this.activity);

    this.activity.trackInfoReady = true;

    Audioplayer_1586390686_3da93366ad.removeTrackInfoDialog(this.activity);

    this.activity.showDialog(2);
  }
}
