/*
 * Callback bound to one player and item: track info is passed with both to the player's static
 * onTrackInfoRead, and an error with code -3 or -1 stores its message in trackInfoError.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906886a71d48f74Closure16 implements PlayerController.MediaCallback
{
    final Audioplayer_1586390688_6a71d48f74 player;
    final AudioItem item;

    Audioplayer15863906886a71d48f74Closure16(Audioplayer_1586390688_6a71d48f74 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo2)
    {
        Audioplayer_1586390688_6a71d48f74.onTrackInfoRead(player, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other error code is ignored and leaves trackInfoError as it was.
        if(code == -3 || code == -1)
            player.trackInfoError = message;
    }
}
