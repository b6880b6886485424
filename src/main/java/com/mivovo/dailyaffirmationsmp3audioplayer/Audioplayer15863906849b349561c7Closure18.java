/*
 * Runnable that shows dialog 2 for one AudioItem without any track tags. It drops dialog 3 and the
 * pending request, takes title and path from the item, blanks artist, album, year and comment,
 * rebuilds the text and marks the info as showing.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906849b349561c7Closure18
	implements Runnable
{
    final Audioplayer_1586390684_9b349561c7 outer;
    final AudioItem item;

    Audioplayer15863906849b349561c7Closure18(Audioplayer_1586390684_9b349561c7 audioplayer_1586390684_9b349561c7, AudioItem audioItem)
    {
        this.outer = audioplayer_1586390684_9b349561c7;
        this.item = audioItem;
    }
	
    @Override
    public final void run()
    {	
        this.outer.removeDialog(3);	
        Audioplayer_1586390684_9b349561c7.cancelTrackInfoRequest(this.outer);
        // Unlike the track info callback, the old info dialog is removed here before the fields
        // change.
        Audioplayer_1586390684_9b349561c7.removeTrackInfoDialog(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoFileName = this.item.path;
        Audioplayer_1586390684_9b349561c7.updateTrackInfoText(this.outer);		
        this.outer.showingTrackInfo = true;						
        this.outer.showDialog(2);		
    }
}
