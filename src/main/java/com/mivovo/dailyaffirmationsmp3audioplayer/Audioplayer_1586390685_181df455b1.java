/*
 * Album screen for the playlist id "album_181df455b1". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_181df455b1": its playlist comes from Audioplayer_1586390685_181df455b1_PlaylistManager.
 */
public class Audioplayer_1586390685_181df455b1 extends AudioplayerActivity<Audioplayer_1586390685_181df455b1> {
    /**
     * The first six strings, ending with trackPath, become dialog 2's lines in this order; null or
     * empty ones are dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath, trackInfoMessage;
    boolean trackInfoReady;

    public Audioplayer_1586390685_181df455b1() {
        // Playlist file "album_181df455b1.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390685_181df455b1_PlaylistManager.class, "album_181df455b1",
                R.array.album_181df455b1_files, R.array.album_181df455b1_titles, R.array.album_181df455b1_descriptions, R.array.album_181df455b1_track_types,
                Audioplayer_1586390685_181df455b1_PlaylistManager::createLoadIntent,
                Audioplayer_1586390685_181df455b1_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390685_181df455b1_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390685181df455b1Closure16::new, Audioplayer1586390685181df455b1Closure17::new, Audioplayer1586390685181df455b1Closure18::new, Audioplayer1586390685181df455b1Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390685_181df455b1 outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackYear, outer.trackComment, outer.trackPath);
    }
}
