package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * Fallback when no track info arrives: leaves the same state as a null result, with only title and
 * file name filled in.
 */
final class Audioplayer15863906870795e2de7dClosure18 implements Runnable
{
	private final Audioplayer_1586390687_0795e2de7d outer;
	private final AudioItem audioItem;

	Audioplayer15863906870795e2de7dClosure18(Audioplayer_1586390687_0795e2de7d outer, AudioItem audioItem)
	{
		super();
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);

		Audioplayer_1586390687_0795e2de7d.cancelTrackInfoRequest(outer);
		Audioplayer_1586390687_0795e2de7d.removeTrackInfoDialog(outer);

		// Without track info only the track name is known
		outer.trackInfoTitle = audioItem.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoGenre = "";
		outer.trackInfoAlbumArt = "";

		// Pass on the original filename (may have no or wrong format tags)
		outer.trackInfoFileName = audioItem.path;
		Audioplayer_1586390687_0795e2de7d.updateTrackInfoText(outer);

		// Set even without real info, so dialog 2 always has fields to show.
		outer.trackInfoAvailable = true;
		outer.showDialog(2);
	}
}
