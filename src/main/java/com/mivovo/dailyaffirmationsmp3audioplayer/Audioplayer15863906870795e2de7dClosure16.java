/*
 * Passes player callbacks on to the outer player: track info goes to its static onTrackInfoRead
 * together with the bound audio item, and only some error codes are recorded.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

// Receives track info and error messages for an audio item
final class Audioplayer15863906870795e2de7dClosure16 implements PlayerController.MediaCallback
{

	private final AudioItem audioItem;
	private final Audioplayer_1586390687_0795e2de7d outer;
	Audioplayer15863906870795e2de7dClosure16(Audioplayer_1586390687_0795e2de7d audioplayer_1586390687_0795e2de7d, AudioItem audioItem) {
		super();
		this.outer = audioplayer_1586390687_0795e2de7d;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo)
	{
		Audioplayer_1586390687_0795e2de7d.onTrackInfoRead(this.outer, audioItem, trackInfo);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Any other code falls through untouched, so errorMessage keeps whatever value it had
		// before.
		switch (code)
		{
		case -3:
		case -1:
			// Remember the message of codes -3 and -1
			this.outer.errorMessage = message;
			break;
		}
	}
}
