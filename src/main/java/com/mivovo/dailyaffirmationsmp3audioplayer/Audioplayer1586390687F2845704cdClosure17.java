/*
 * Receives track details for one item and copies them into the activity's track-info fields, then
 * shows dialog 2. It first removes dialog 3 and cancels the pending request. Title and path always
 * come from the item. A null result leaves artist, album and genre as empty strings.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390687F2845704cdClosure17 implements TrackInfoCallback
{

	final AudioItem item;
	final Audioplayer_1586390687_f2845704cd activity;

	Audioplayer1586390687F2845704cdClosure17(Audioplayer_1586390687_f2845704cd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Audioplayer_1586390687_f2845704cd.cancelTrackInfoRequest(activity);
		activity.trackTitle = item.title;
		if(trackinfo != null)
		{
			activity.trackArtist = trackinfo.artist;
			activity.trackAlbum = trackinfo.album;
			activity.trackGenre = trackinfo.genre;
		}
		else
		{
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		// The comment is never taken from the track details, so it is cleared on both branches.
		activity.trackComment = "";
		activity.trackPath = item.path;
		Audioplayer_1586390687_f2845704cd.updateTrackInfoText(activity);
		// Everything is set and the text refreshed before the flag is raised and dialog 2 is
		// shown.
		activity.showingTrackInfo = true;
		Audioplayer_1586390687_f2845704cd.removeTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
