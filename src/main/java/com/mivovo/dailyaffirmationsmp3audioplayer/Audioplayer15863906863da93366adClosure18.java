/*
 * Fallback runnable that fills the activity's track fields from the item alone, with empty artist,
 * album, genre and comment, then refreshes the text, marks the info ready and shows dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906863da93366adClosure18
  implements Runnable
{
  final Audioplayer_1586390686_3da93366ad activity;
  final AudioItem item;

  Audioplayer15863906863da93366adClosure18(Audioplayer_1586390686_3da93366ad activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Dialog 3, the pending info request and the info dialog are all cleared before the fields are
    // filled, as in the callback path.
    this.activity.removeDialog(3);
    Audioplayer_1586390686_3da93366ad.cancelTrackInfoRequest(this.activity);
    Audioplayer_1586390686_3da93366ad.removeTrackInfoDialog(this.activity);
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackPath = this.item.path;

    Audioplayer_1586390686_3da93366ad.updateTrackInfoText(this.activity);

    this.activity.trackInfoReady = true;
    this.activity.showDialog(2);
  }
}
