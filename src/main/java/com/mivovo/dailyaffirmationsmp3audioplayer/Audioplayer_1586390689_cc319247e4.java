/*
 * Album screen for the playlist id "album_cc319247e4". Its manager is
 * Audioplayer_1586390683_50c7e957e4_PlaylistManager, which supplies the load intent through
 * newLoadIntent and the current-playlist accessors. Along with its four Closure factories, it
 * holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_cc319247e4": its playlist comes from Audioplayer_1586390683_50c7e957e4_PlaylistManager.
 */
public class Audioplayer_1586390689_cc319247e4 extends AudioplayerActivity<Audioplayer_1586390689_cc319247e4> {
    /**
     * The first six strings become dialog 2's lines in this order; null or empty ones are dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription, errorMessage;
    boolean showingTrackInfo;

    public Audioplayer_1586390689_cc319247e4() {
        // The file is "album_cc319247e4.json", but the broadcast prefix comes from the manager's
        // name:
        // "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.".
        super(Audioplayer_1586390683_50c7e957e4_PlaylistManager.class, "album_cc319247e4",
                R.array.album_cc319247e4_files, R.array.album_cc319247e4_titles, R.array.album_cc319247e4_descriptions, R.array.album_cc319247e4_track_types,
                Audioplayer_1586390683_50c7e957e4_PlaylistManager::newLoadIntent,
                Audioplayer_1586390683_50c7e957e4_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390683_50c7e957e4_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390689Cc319247e4Closure16::new, Audioplayer1586390689Cc319247e4Closure17::new, Audioplayer1586390689Cc319247e4Closure18::new, Audioplayer1586390689Cc319247e4Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390689_cc319247e4 outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackGenre, outer.trackComment, outer.trackDescription);
    }
}
