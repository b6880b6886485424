/*
 * Adapts the player's media callback for one audio item: track info is forwarded to the player's
 * static handler along with that item. Errors with code -1 or -3 store their message in the
 * player's trackInfoError field, and every other code is ignored.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906860489487c35Closure16 implements PlayerController.MediaCallback
{

    Audioplayer15863906860489487c35Closure16(Audioplayer_1586390686_0489487c35 player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo)
    {
        Audioplayer_1586390686_0489487c35.onTrackInfoRead(owner, item, trackinfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        switch(code)
        {
        case -2: 
        case 0:
        default:
            break;

        case -3: 
        case -1: 
            owner.trackInfoError = message;
            break;
        }
    }

    final Audioplayer_1586390686_0489487c35 owner;
    final AudioItem item;
}
