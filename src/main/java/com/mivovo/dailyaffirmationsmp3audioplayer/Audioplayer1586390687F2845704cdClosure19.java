/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; the only
 * state it holds is the activity.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer1586390687F2845704cdClosure19 implements Runnable
{

	final Audioplayer_1586390687_f2845704cd activity;

	Audioplayer1586390687F2845704cdClosure19(Audioplayer_1586390687_f2845704cd activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
