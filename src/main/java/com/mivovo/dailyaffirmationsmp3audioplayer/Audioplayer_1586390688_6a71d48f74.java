/*
 * Album screen for the playlist id "album_6a71d48f74". It passes AudioplayerActivity its manager,
 * four string arrays, and four Closure factories. Its playlist is read and written through the
 * manager's getLoadedPlaylist and setLoadedPlaylist, and it holds the fields that
 * updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_6a71d48f74": its playlist comes from Audioplayer_1586390688_6a71d48f74_PlaylistManager.
 */
public class Audioplayer_1586390688_6a71d48f74 extends AudioplayerActivity<Audioplayer_1586390688_6a71d48f74> {
    /**
     * The first six strings, ending with trackInfoLocation, become dialog 2's lines in this order;
     * null or empty ones are dropped.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoLocation, trackInfoError;
    boolean trackInfoShown;

    public Audioplayer_1586390688_6a71d48f74() {
        // Playlist file "album_6a71d48f74.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390688_6a71d48f74_PlaylistManager.class, "album_6a71d48f74",
                R.array.album_6a71d48f74_files, R.array.album_6a71d48f74_titles, R.array.album_6a71d48f74_descriptions, R.array.album_6a71d48f74_track_types,
                Audioplayer_1586390688_6a71d48f74_PlaylistManager::createLoadIntent,
                Audioplayer_1586390688_6a71d48f74_PlaylistManager::getLoadedPlaylist, Audioplayer_1586390688_6a71d48f74_PlaylistManager::setLoadedPlaylist,
                Audioplayer15863906886a71d48f74Closure16::new, Audioplayer15863906886a71d48f74Closure17::new, Audioplayer15863906886a71d48f74Closure18::new, Audioplayer15863906886a71d48f74Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390688_6a71d48f74 outer) {
        outer.setTrackInfoText(outer.trackInfoTitle, outer.trackInfoArtist, outer.trackInfoAlbum, outer.trackInfoYear, outer.trackInfoComment, outer.trackInfoLocation);
    }
}
