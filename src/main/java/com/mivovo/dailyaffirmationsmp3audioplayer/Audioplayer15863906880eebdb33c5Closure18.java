/*
 * Runnable that shows dialog 2 with only the item's title and path, blanking artist, album, genre
 * and comment; before that it closes dialog 3 and drops any pending track info request and dialog.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906880eebdb33c5Closure18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1586390688_0eebdb33c5 player;

    Audioplayer15863906880eebdb33c5Closure18(Audioplayer_1586390688_0eebdb33c5 audioplayer, AudioItem audioitem) {
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1586390688_0eebdb33c5.cancelTrackInfoRequest(player);
        Audioplayer_1586390688_0eebdb33c5.removeTrackInfoDialog(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackLocation = item.path;
        // The text is rebuilt from the fields just assigned, so this call must follow them.
        Audioplayer_1586390688_0eebdb33c5.updateTrackInfoText(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
