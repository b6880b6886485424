/*
 * Forwards one audio item's media callbacks to the outer instance. Track info goes to the static
 * onTrackInfoRead together with the item captured at construction, and some error codes store
 * their message.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * Receives the player's media results for an audio item and hands them to the player activity.
 */
final class Audioplayer15863906871ca213c545Closure16 implements PlayerController.MediaCallback {

    Audioplayer15863906871ca213c545Closure16(final Audioplayer_1586390687_1ca213c545 outerInstance, final AudioItem audioItem) {
        this.outer = outerInstance;
        this.audioItem = audioItem;
    }

    final Audioplayer_1586390687_1ca213c545 outer;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        Audioplayer_1586390687_1ca213c545.onTrackInfoRead(outer, audioItem, trackInfo);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only codes -1 and -3 store the message in errorMessage. Any other code is dropped
        // without effect.
        if (code == -1 || code == -3) {
            outer.errorMessage = message;
        }
    }
}
