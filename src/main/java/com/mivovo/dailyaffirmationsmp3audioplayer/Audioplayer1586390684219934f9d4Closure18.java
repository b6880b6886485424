/*
 * Shows dialog 2 for one audio item using only its title and description. Before that it closes
 * dialog 3, cancels the pending track-info request and removes the track-info dialog.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390684219934f9d4Closure18 implements Runnable {
    final AudioItem audioItem;
    final Audioplayer_1586390684_219934f9d4 activity;

    Audioplayer1586390684219934f9d4Closure18(Audioplayer_1586390684_219934f9d4 audioplayer_1586390684_219934f9d4, AudioItem audioItem) {
        this.activity = audioplayer_1586390684_219934f9d4;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1586390684_219934f9d4.cancelTrackInfoRequest(this.activity);
        Audioplayer_1586390684_219934f9d4.removeTrackInfoDialog(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        // Artist, album, genre and comment are cleared so values from an earlier track never
        // appear in the details.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.audioItem.description;
        Audioplayer_1586390684_219934f9d4.updateTrackInfoText(this.activity);
        // The flag is set before showDialog, so the dialog is built in the track-info state.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
