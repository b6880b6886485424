/*
 * Reports a failed track-info lookup by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string, with the outer instance as the context.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.widget.Toast;

final class Audioplayer15863906871ca213c545Closure19 implements Runnable {

    Audioplayer15863906871ca213c545Closure19(final Audioplayer_1586390687_1ca213c545 outerInstance) {
        this.outer = outerInstance;
    }

    final Audioplayer_1586390687_1ca213c545 outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        final Toast notification = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        notification.show();
    }
}
