/*
 * Shows the track-info dialog for one audio item without any lookup result. It closes dialog 3,
 * cancels the pending request and fills only the title and path from the item, leaving artist,
 * album, year and comment empty. It then rebuilds the text and shows dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906871ca213c545Closure18 implements Runnable {

    Audioplayer15863906871ca213c545Closure18(final Audioplayer_1586390687_1ca213c545 outerInstance, final AudioItem audioItem) {
        this.outer = outerInstance;
        this.audioItem = audioItem;
    }

    final Audioplayer_1586390687_1ca213c545 outer;
    final AudioItem audioItem;

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1586390687_1ca213c545.cancelTrackInfoRequest(outer);
        Audioplayer_1586390687_1ca213c545.removeTrackInfoDialog(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoPath = audioItem.path;
        // The text is rebuilt after all six fields are set, so the blanks from any earlier item
        // are overwritten.
        Audioplayer_1586390687_1ca213c545.updateTrackInfoText(outer);
        outer.infoDialogShown = true;
        outer.showDialog(2);
    }
}
