package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * Listener that hands a loaded track to the Activity and remembers the message of certain load errors.
 */
final class Audioplayer1586390689B33bc614b5Closure16 implements PlayerController.MediaCallback {
    final Audioplayer_1586390689_b33bc614b5 outer;
    final AudioItem item;

    Audioplayer1586390689B33bc614b5Closure16(Audioplayer_1586390689_b33bc614b5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        // Passes the item the listener was created with, not whatever track is current when the
        // callback fires.
        Audioplayer_1586390689_b33bc614b5.onTrackInfoRead(this.outer, this.item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Any other code is ignored and leaves the
        // previous trackErrorMessage in place.
        if(code != -3 && code != -1) {
            return;
        }

        this.outer.trackErrorMessage = message;
    }
}
