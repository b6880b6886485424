/*
 * Handles a TrackInfoCallback result for one AudioItem. It closes dialog 3, cancels the pending
 * request, fills the player's track fields from the item and the returned info, refreshes the info
 * text and then shows dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906880eebdb33c5Closure17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1586390688_0eebdb33c5 player;

    Audioplayer15863906880eebdb33c5Closure17(Audioplayer_1586390688_0eebdb33c5 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        Audioplayer_1586390688_0eebdb33c5.cancelTrackInfoRequest(player);
        player.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if(trackinfo != null) {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackGenre = trackinfo.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackLocation = item.path;
        Audioplayer_1586390688_0eebdb33c5.updateTrackInfoText(player);
        player.trackInfoShown = true;
        Audioplayer_1586390688_0eebdb33c5.removeTrackInfoDialog(player);
        player.showDialog(2);
    }
}
