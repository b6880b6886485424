/*
 * Album screen for the playlist id "album_b1d256a92c". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_b1d256a92c": its playlist comes from Audioplayer_1586390684_b1d256a92c_PlaylistManager.
 */
public class Audioplayer_1586390684_b1d256a92c extends AudioplayerActivity<Audioplayer_1586390684_b1d256a92c> {
    /**
     * The first six strings become the lines of dialog 2 in this order; null or empty ones are
     * dropped.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription, metadataErrorMessage;
    boolean showingTrackInfo;

    public Audioplayer_1586390684_b1d256a92c() {
        // Playlist file "album_b1d256a92c.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390684_b1d256a92c_PlaylistManager.class, "album_b1d256a92c",
                R.array.album_b1d256a92c_files, R.array.album_b1d256a92c_titles, R.array.album_b1d256a92c_descriptions, R.array.album_b1d256a92c_track_types,
                Audioplayer_1586390684_b1d256a92c_PlaylistManager::createLoadIntent,
                Audioplayer_1586390684_b1d256a92c_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390684_b1d256a92c_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390684B1d256a92cClosure16::new, Audioplayer1586390684B1d256a92cClosure17::new, Audioplayer1586390684B1d256a92cClosure18::new, Audioplayer1586390684B1d256a92cClosure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390684_b1d256a92c outer) {
        outer.setTrackInfoText(outer.infoTitle, outer.infoArtist, outer.infoAlbum, outer.infoGenre, outer.infoComment, outer.infoDescription);
    }
}
