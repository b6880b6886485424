/*
 * Shows dialog 2 for one audio item with only its title and path, leaving artist, album, genre and
 * comment blank. It follows the same steps as the track-info callback but never uses a lookup
 * result.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685D54fc05f12Closure18
  implements Runnable
{
  final Audioplayer_1586390685_d54fc05f12 activity;
  final AudioItem item;
  
  Audioplayer1586390685D54fc05f12Closure18(Audioplayer_1586390685_d54fc05f12 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1586390685_d54fc05f12.cancelTrackInfoRequest(activity);
    // Here removeTrackInfoDialog runs before the fields are written, where the callback path runs
    // it afterwards.
    Audioplayer_1586390685_d54fc05f12.removeTrackInfoDialog(activity);
    activity.dialogTitle = item.title;
    activity.dialogArtist = "";
    activity.dialogAlbum = "";
    activity.dialogGenre = "";
    activity.dialogComment = "";
    activity.dialogPath = item.path;
    Audioplayer_1586390685_d54fc05f12.updateTrackInfoText(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
