package com.mivovo.dailyaffirmationsmp3audioplayer;

final class
	Audioplayer1586390684B1d256a92cClosure17
implements
	TrackInfoCallback
{
	final Audioplayer_1586390684_b1d256a92c outer;
	final AudioItem
		item;
	
	Audioplayer1586390684B1d256a92cClosure17(Audioplayer_1586390684_b1d256a92c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void
	onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		
		Audioplayer_1586390684_b1d256a92c.cancelTrackInfoRequest(outer);
		
		outer.infoTitle = item.title;
		
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		}
		else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		
		outer.infoComment = "";
		outer.infoDescription = item.description;
		// Every info field must be set before this call, because the text is rebuilt from them
		// before the dialog is shown.
		Audioplayer_1586390684_b1d256a92c.updateTrackInfoText(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1586390684_b1d256a92c.removeTrackInfoDialog(outer);
		outer.showDialog(2);
	}
}
