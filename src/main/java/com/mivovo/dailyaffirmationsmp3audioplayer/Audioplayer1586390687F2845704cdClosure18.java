/*
 * Shows dialog 2 for an item with no track details at all. It removes dialog 3, cancels the
 * pending request and the track-info dialog, and fills title and path from the item. Artist,
 * album, genre and comment are set to empty strings before the text is refreshed and the info is
 * marked as showing.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390687F2845704cdClosure18 implements Runnable
{

	final AudioItem item;
	final Audioplayer_1586390687_f2845704cd activity;

	Audioplayer1586390687F2845704cdClosure18(Audioplayer_1586390687_f2845704cd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1586390687_f2845704cd.cancelTrackInfoRequest(activity);
		Audioplayer_1586390687_f2845704cd.removeTrackInfoDialog(activity);
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackPath = item.path;
		Audioplayer_1586390687_f2845704cd.updateTrackInfoText(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
