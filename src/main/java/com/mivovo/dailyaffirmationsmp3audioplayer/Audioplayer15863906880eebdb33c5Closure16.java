/*
 * Adapts a PlayerController.MediaCallback to the player: track info goes to the player's static
 * onTrackInfoRead together with the item captured at construction, and some errors store their
 * message on the player.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906880eebdb33c5Closure16 implements PlayerController.MediaCallback {
    final AudioItem item;
    final Audioplayer_1586390688_0eebdb33c5 player;

    Audioplayer15863906880eebdb33c5Closure16(Audioplayer_1586390688_0eebdb33c5 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 mediaInfo) {
        Audioplayer_1586390688_0eebdb33c5.onTrackInfoRead(player, item, mediaInfo);
    }

    /**
     * Every other code is dropped, so errorMessage keeps whatever value it had before.
     */
    @Override
    public final void onError(String message, int code) {
        // Only these codes keep their message
        if(code == -3 || code == -1)
            player.errorMessage = message;
    }
}
