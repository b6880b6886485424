package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class
	Audioplayer1586390684B1d256a92cClosure19
implements
	Runnable
{
	final Audioplayer_1586390684_b1d256a92c outer;
	
	Audioplayer1586390684B1d256a92cClosure19(Audioplayer_1586390684_b1d256a92c outer)
	{
		this.outer = outer;
	}
	
	/**
	 * Only closes dialog 3 and shows a long toast; the info fields and showingTrackInfo stay as
	 * they were.
	 */
	@Override
	public final void
	run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
