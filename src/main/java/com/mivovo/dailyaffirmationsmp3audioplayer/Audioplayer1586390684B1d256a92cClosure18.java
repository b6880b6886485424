package com.mivovo.dailyaffirmationsmp3audioplayer;

final class
	Audioplayer1586390684B1d256a92cClosure18
implements
	Runnable
{
	final Audioplayer_1586390684_b1d256a92c outer;
	final AudioItem
		item;
	
	Audioplayer1586390684B1d256a92cClosure18(Audioplayer_1586390684_b1d256a92c outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}
	
	/**
	 * Fallback that shows the same info dialog without metadata. Only the title and description
	 * come from the item and the other fields are blank. The pending request is cancelled first.
	 */
	@Override
	public final void
	run()
	{
		outer.removeDialog(3);
		Audioplayer_1586390684_b1d256a92c.cancelTrackInfoRequest(outer);
		Audioplayer_1586390684_b1d256a92c.removeTrackInfoDialog(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		Audioplayer_1586390684_b1d256a92c.updateTrackInfoText(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
