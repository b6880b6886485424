/*
 * Handles the metadata result for one AudioItem: it closes dialog 3, cancels the pending lookup,
 * copies the item's path and description plus the returned title, artist and album into the
 * Activity's info fields, refreshes the info text and shows dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689B33bc614b5Closure17 implements TrackInfoCallback {
    final Audioplayer_1586390689_b33bc614b5 outer;
    final AudioItem item;

    Audioplayer1586390689B33bc614b5Closure17(Audioplayer_1586390689_b33bc614b5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1586390689_b33bc614b5.cancelTrackInfoRequest(this.outer);
        this.outer.infoUrl = this.item.path;
        // A null result still leads to dialog 2, just with title, artist and album blank; the
        // comment is cleared in both cases.
        if(trackInfo != null) {
            this.outer.infoTitle = trackInfo.title;
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
        }
        else {
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
        }

        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        // The fields are all set before updateTrackInfoText, so the refreshed text shows this
        // track and not an earlier one.
        Audioplayer_1586390689_b33bc614b5.updateTrackInfoText(this.outer);
        this.outer.trackInfoRequested = true;
        Audioplayer_1586390689_b33bc614b5.removeTrackInfoDialog(this.outer);
        this.outer.showDialog(2);
    }
}
