/*
 * Runnable that removes dialog 3 from the player and shows a long toast saying the track info
 * could not be read, using the player as Context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906870795e2de7dClosure19 implements Runnable
{

	private final Audioplayer_1586390687_0795e2de7d outer;

	Audioplayer15863906870795e2de7dClosure19(Audioplayer_1586390687_0795e2de7d outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);

		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
