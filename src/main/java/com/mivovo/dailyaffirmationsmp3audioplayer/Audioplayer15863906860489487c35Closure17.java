/*
 * Handles the result of a track info lookup for one item. It closes dialog 3 and the pending
 * request, then fills the player's info fields from the item and the returned info. It then
 * refreshes the info text, removes the info dialog and opens dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906860489487c35Closure17
    implements TrackInfoCallback
{

    Audioplayer15863906860489487c35Closure17(Audioplayer_1586390686_0489487c35 player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1586390686_0489487c35.cancelTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank; the
        // comment field is cleared in both cases.
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.path;
        Audioplayer_1586390686_0489487c35.updateTrackInfoText(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1586390686_0489487c35.removeTrackInfoDialog(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1586390686_0489487c35 owner;
    final AudioItem item;
}
