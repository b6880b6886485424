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
		Audioplayer_1586390684_b1d256a92c.access$3300(outer, item, trackInfo);
	}
	
	@Override
	public final void
	onError(String filePath, int resultCode)
	{
		// remember the file whose metadata could not be retrieved
		if ((resultCode == -3) || (resultCode == -1))
		{
			outer.metadataErrorPath = filePath;
		}
	}
}
