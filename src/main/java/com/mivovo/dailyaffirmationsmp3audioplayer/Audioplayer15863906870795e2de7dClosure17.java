package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * Completion handler for a track info request: fills the outer track info fields from the result
 * and then shows dialog 2.
 */
final class Audioplayer15863906870795e2de7dClosure17 implements TrackInfoCallback
{
	private final Audioplayer_1586390687_0795e2de7d outer;
	private final AudioItem audioItem;
	Audioplayer15863906870795e2de7dClosure17(Audioplayer_1586390687_0795e2de7d outer, AudioItem audioItem) {
		super();
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo track)
	{
		outer.removeDialog(3);

		Audioplayer_1586390687_0795e2de7d.cancelTrackInfoRequest(outer);

		// At first we only load the track name
		outer.trackInfoTitle = audioItem.title;
		// A null result still counts as available info, with artist, album and genre set to empty
		// strings rather than null.
		if (track != null) {
			// Now update with the rest of the data
			outer.trackInfoArtist = track.artist;
			outer.trackInfoAlbum = track.album;
			outer.trackInfoGenre = track.genre;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoGenre = "";
		}

		// default album art to nothing
		outer.trackInfoAlbumArt = "";

		// Pass on the original filename (may have no or wrong format tags)
		outer.trackInfoFileName = audioItem.path;
		Audioplayer_1586390687_0795e2de7d.updateTrackInfoText(outer);

		// Marked available only after every field and the text have been filled in.
		outer.trackInfoAvailable = true;

		Audioplayer_1586390687_0795e2de7d.removeTrackInfoDialog(outer);
		
		outer.showDialog(2);
	}
}
