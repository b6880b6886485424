/*
 * Runnable that shows dialog 2 for a bound item with only its title and location, clearing artist,
 * album, year and comment. Unlike the track-info callback, it removes the old track-info dialog
 * before setting the fields rather than after.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906886a71d48f74Closure18 implements Runnable
{
    final Audioplayer_1586390688_6a71d48f74 player;
    final AudioItem item;

    Audioplayer15863906886a71d48f74Closure18(Audioplayer_1586390688_6a71d48f74 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1586390688_6a71d48f74.cancelTrackInfoRequest(player);
        Audioplayer_1586390688_6a71d48f74.removeTrackInfoDialog(player);
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoComment = "";
        player.trackInfoLocation = item.path;
        Audioplayer_1586390688_6a71d48f74.updateTrackInfoText(player);
        // The flag is set after the text is rebuilt, just before the dialog is shown.
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
