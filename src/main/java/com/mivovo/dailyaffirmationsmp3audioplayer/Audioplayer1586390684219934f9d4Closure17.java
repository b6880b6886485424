/*
 * Handles a finished track-info lookup for one audio item. It closes dialog 3 and cancels the
 * pending request. It then fills the activity's track fields from the item's title and description
 * and from the lookup result, refreshes the text, and opens dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer1586390684219934f9d4Closure17 implements TrackInfoCallback {
    final AudioItem audioItem;
    final Audioplayer_1586390684_219934f9d4 activity;

    Audioplayer1586390684219934f9d4Closure17(Audioplayer_1586390684_219934f9d4 audioplayer_1586390684_219934f9d4, AudioItem audioItem) {
        this.activity = audioplayer_1586390684_219934f9d4;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1586390684_219934f9d4.cancelTrackInfoRequest(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        // A null result still opens the details. Artist, album and genre are set to empty strings
        // rather than keeping values from an earlier track.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // The lookup result has no comment field here, so the comment is always cleared.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.audioItem.description;
        Audioplayer_1586390684_219934f9d4.updateTrackInfoText(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1586390684_219934f9d4.removeTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
