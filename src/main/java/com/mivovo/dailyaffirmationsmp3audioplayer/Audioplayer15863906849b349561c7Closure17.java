/*
 * Callback run when track info arrives for one AudioItem. It fills the outer player's info fields
 * and replaces dialog 3 with dialog 2. Title and path always come from the item, artist, album and
 * year come from the info, and the comment is always blank.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906849b349561c7Closure17 implements TrackInfoCallback
{
    final Audioplayer_1586390684_9b349561c7 outer;
    final AudioItem item;

    Audioplayer15863906849b349561c7Closure17(Audioplayer_1586390684_9b349561c7 audioplayer_1586390684_9b349561c7, AudioItem audioItem)
    {
        this.outer = audioplayer_1586390684_9b349561c7;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.outer.removeDialog(3);
        Audioplayer_1586390684_9b349561c7.cancelTrackInfoRequest(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and year left blank.
        if (trackInfo != null)
        {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoYear = trackInfo.year;
        }
        else
        {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoComment = "";
        this.outer.infoFileName = this.item.path;
        // The text is rebuilt only after every field is set, so it reflects all of the new values
        // before showingTrackInfo is raised.
        Audioplayer_1586390684_9b349561c7.updateTrackInfoText(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1586390684_9b349561c7.removeTrackInfoDialog(this.outer);
        this.outer.showDialog(2);
    }
}
