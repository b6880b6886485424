/*
 * Handles a track-info result for one audio item. It closes dialog 3, cancels the pending request,
 * fills the outer instance's info fields and then shows dialog 2. The title and path always come
 * from the captured item, while artist, album and year come from the result; the comment is always
 * blank.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906871ca213c545Closure17 implements TrackInfoCallback {

    Audioplayer15863906871ca213c545Closure17(final Audioplayer_1586390687_1ca213c545 outerInstance, final AudioItem audioItem) {
        this.outer = outerInstance;
        this.audioItem = audioItem;
    }

    final Audioplayer_1586390687_1ca213c545 outer;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1586390687_1ca213c545.cancelTrackInfoRequest(outer);
        outer.infoTitle = audioItem.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }

        outer.infoComment = "";
        outer.infoPath = audioItem.path;
        // Runs only after every info field is assigned, so the rebuilt text describes this item.
        Audioplayer_1586390687_1ca213c545.updateTrackInfoText(outer);
        outer.infoDialogShown = true;
        Audioplayer_1586390687_1ca213c545.removeTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
