/*
 * Handles the track-info result for one audio item. It closes dialog 3 and cancels the request,
 * fills the activity's dialog fields, then shows dialog 2. Title and path always come from the
 * item. Artist, album and genre come from the result, or are blank when it is null. The comment is
 * always blank.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390685D54fc05f12Closure17
  implements TrackInfoCallback
{
  final Audioplayer_1586390685_d54fc05f12 activity;
  final AudioItem item;
  
  Audioplayer1586390685D54fc05f12Closure17(Audioplayer_1586390685_d54fc05f12 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1586390685_d54fc05f12.cancelTrackInfoRequest(activity);
    activity.dialogTitle = item.title;
    if (trackInfo != null)
    {
      activity.dialogArtist = trackInfo.artist;
      activity.dialogAlbum = trackInfo.album;
      activity.dialogGenre = trackInfo.genre;
    }
    else
    {
      activity.dialogArtist = "";
      activity.dialogAlbum = "";
      activity.dialogGenre = "";
    }
    activity.dialogComment = "";
    activity.dialogPath = item.path;
    // Every dialog field is assigned before updateTrackInfoText and showDialog(2) run, so anything
    // those read from the activity belongs to this item.
    Audioplayer_1586390685_d54fc05f12.updateTrackInfoText(activity);
    activity.showingTrackInfo = true;
    Audioplayer_1586390685_d54fc05f12.removeTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}
