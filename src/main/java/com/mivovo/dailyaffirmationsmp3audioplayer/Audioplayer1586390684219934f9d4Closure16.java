/*
 * Passes the track-info result for one audio item to the activity's static onTrackInfoRead, along
 * with the item captured at construction. Errors only record their message on the activity, and
 * only for codes -3 and -1.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390684219934f9d4Closure16 implements PlayerController.MediaCallback {
    final AudioItem audioItem;
    final Audioplayer_1586390684_219934f9d4 activity;

    Audioplayer1586390684219934f9d4Closure16(Audioplayer_1586390684_219934f9d4 audioplayer_1586390684_219934f9d4, AudioItem audioItem) {
        this.activity = audioplayer_1586390684_219934f9d4;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
        Audioplayer_1586390684_219934f9d4.onTrackInfoRead(this.activity, this.audioItem, trackInfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Any other code is ignored, so trackInfoError keeps its earlier value.
        if (code == -3 || code == -1) {
            this.activity.trackInfoError = message;
        }
    }
}
