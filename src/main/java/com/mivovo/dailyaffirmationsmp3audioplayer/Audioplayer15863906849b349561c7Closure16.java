/*
 * Media callback tied to one outer player and one AudioItem. Track info goes, with both, to the
 * player's static onTrackInfoRead; errors only record their message.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906849b349561c7Closure16 implements PlayerController.MediaCallback {
    final Audioplayer_1586390684_9b349561c7 outer;
    final AudioItem item;

    Audioplayer15863906849b349561c7Closure16(Audioplayer_1586390684_9b349561c7 audioplayer_1586390684_9b349561c7, AudioItem audioItem)
    {
        this.outer = audioplayer_1586390684_9b349561c7;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo)
    {
        Audioplayer_1586390684_9b349561c7.onTrackInfoRead(outer, item, trackInfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in lastErrorMessage; any other code is dropped
        // without effect.
        if ((code == -3) || (code == -1))
            outer.lastErrorMessage = message;
    }
}
