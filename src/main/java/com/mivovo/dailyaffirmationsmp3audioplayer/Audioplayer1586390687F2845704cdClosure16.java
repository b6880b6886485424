/*
 * Callback tied to one activity and one audio item: track details go to the activity's
 * onTrackInfoRead along with that item, and some errors are stored on the activity.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390687F2845704cdClosure16
  implements PlayerController.MediaCallback
{
	final Audioplayer_1586390687_f2845704cd activity;
	
	final AudioItem item;
	
	Audioplayer1586390687F2845704cdClosure16(Audioplayer_1586390687_f2845704cd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo2 mediaInfo)
	{
		Audioplayer_1586390687_f2845704cd.onTrackInfoRead(activity, item, mediaInfo);
	}
	
	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 store the message on the activity; any other error code is dropped.
		if ((code == -3) || (code == -1)) {
			activity.errorMessage = message;
		}
	}
}
