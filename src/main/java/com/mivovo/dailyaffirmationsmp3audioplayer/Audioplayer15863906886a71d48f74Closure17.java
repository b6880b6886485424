/*
 * Receives track info for a bound item, fills the player's track-info fields from it and the item,
 * and then shows dialog 2. Dialog 3 is removed and the pending request cancelled first.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906886a71d48f74Closure17 implements TrackInfoCallback
{
    final Audioplayer_1586390688_6a71d48f74 player;
    final AudioItem item;

    Audioplayer15863906886a71d48f74Closure17(Audioplayer_1586390688_6a71d48f74 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1586390688_6a71d48f74.cancelTrackInfoRequest(player);
        player.trackInfoTitle = item.title;
        // A null result clears artist, album and year, so values from an earlier track are not
        // shown.
        if(trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Title and location always come from the item, and comment is always cleared.
        player.trackInfoComment = "";
        player.trackInfoLocation = item.path;
        // The text is rebuilt only after every field has been set for this item.
        Audioplayer_1586390688_6a71d48f74.updateTrackInfoText(player);
        player.trackInfoShown = true;
        Audioplayer_1586390688_6a71d48f74.removeTrackInfoDialog(player);
        player.showDialog(2);
    }
}
