/*
 * Opens the track-info dialog for an item without any metadata, taking the same steps as the
 * metadata callback except that title, artist, album and comment are all blank and only the item's
 * path and description are filled in.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390689B33bc614b5Closure18 implements Runnable {
    final Audioplayer_1586390689_b33bc614b5 outer;
    final AudioItem item;

    Audioplayer1586390689B33bc614b5Closure18(Audioplayer_1586390689_b33bc614b5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1586390689_b33bc614b5.cancelTrackInfoRequest(this.outer);
        Audioplayer_1586390689_b33bc614b5.removeTrackInfoDialog(this.outer);
        this.outer.infoUrl = this.item.path;
        this.outer.infoTitle = "";
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;
        // The blanks are written before the refresh, so no values from an earlier track remain in
        // the text.
        Audioplayer_1586390689_b33bc614b5.updateTrackInfoText(this.outer);
        this.outer.trackInfoRequested = true;
        this.outer.showDialog(2);
    }
}
