package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.media.AudioManager;

// Receives track info and audio focus changes for an audio item
final class Audioplayer15863906870795e2de7dClosure16 implements PlayerController.MediaCallback
{

	private final AudioItem audioItem;
	private final Audioplayer_1586390687_0795e2de7d outer;
	Audioplayer15863906870795e2de7dClosure16(Audioplayer_1586390687_0795e2de7d rawTrackPlayOnPreparedListener, AudioItem audioItem) {
		super();
		this.outer = rawTrackPlayOnPreparedListener;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo)
	{
		Audioplayer_1586390687_0795e2de7d.access$3300(this.outer, audioItem, trackInfo);
	}

	@Override
	public final void onError(String trackTitle, int focusSate)
	{
		switch (focusSate)
		{
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS:
			// Remember the track that was interrupted by the focus loss
			this.outer.focusLostTrackTitle = trackTitle;
			break;
		}
	}
}
