/*
 * Runnable that shows the info dialog for one item without any looked-up tags. It closes dialog 3
 * and any pending request, and takes only the title and path from the item. It blanks the other
 * fields, refreshes the text and opens dialog 2.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906860489487c35Closure18
    implements Runnable
{

    Audioplayer15863906860489487c35Closure18(Audioplayer_1586390686_0489487c35 player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1586390686_0489487c35.cancelTrackInfoRequest(owner);
        Audioplayer_1586390686_0489487c35.removeTrackInfoDialog(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        Audioplayer_1586390686_0489487c35.updateTrackInfoText(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1586390686_0489487c35 owner;
    final AudioItem item;
}
