/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer player as its Context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906849b349561c7Closure19
  implements Runnable
{
	final Audioplayer_1586390684_9b349561c7 outer;
	
	Audioplayer15863906849b349561c7Closure19(Audioplayer_1586390684_9b349561c7 audioplayer_1586390684_9b349561c7)
	{
		this.outer = audioplayer_1586390684_9b349561c7;
	}
	
	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
