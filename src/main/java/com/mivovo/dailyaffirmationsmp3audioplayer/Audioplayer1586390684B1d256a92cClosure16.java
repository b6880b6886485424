/*
 * Callback bound to one AudioItem: track info for that item goes to the outer class's static
 * onTrackInfoRead, and for error codes -3 and -1 the message is stored on the outer object; other
 * codes change nothing.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class
	Audioplayer1586390684B1d256a92cClosure16
implements
	PlayerController.MediaCallback
{
	final Audioplayer_1586390684_b1d256a92c outer;
	final AudioItem
		item;
	
	Audioplayer1586390684B1d256a92cClosure16(Audioplayer_1586390684_b1d256a92c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void
	onTrackInfo(TrackInfo2 trackInfo)
	{
		Audioplayer_1586390684_b1d256a92c.onTrackInfoRead(outer, item, trackInfo);
	}
	
	@Override
	public final void
	onError(String message, int code)
	{
		// remember the message of a track whose metadata could not be retrieved
		if ((code == -3) || (code == -1))
		{
			outer.metadataErrorMessage = message;
		}
	}
}
