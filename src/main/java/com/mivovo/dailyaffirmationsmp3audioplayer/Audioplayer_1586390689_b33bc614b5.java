/*
 * Album screen for the playlist id "album_b33bc614b5". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_b33bc614b5": its playlist comes from Audioplayer_1586390689_b33bc614b5_PlaylistManager.
 */
public class Audioplayer_1586390689_b33bc614b5 extends AudioplayerActivity<Audioplayer_1586390689_b33bc614b5> {
    /**
     * The first six strings become dialog 2's lines in this order, so infoUrl is the top line;
     * null or empty ones are dropped.
     */
    String infoUrl, infoTitle, infoArtist, infoAlbum, infoComment, infoDescription, trackErrorMessage;
    boolean trackInfoRequested;

    public Audioplayer_1586390689_b33bc614b5() {
        // Playlist file "album_b33bc614b5.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390689_b33bc614b5_PlaylistManager.class, "album_b33bc614b5",
                R.array.album_b33bc614b5_files, R.array.album_b33bc614b5_titles, R.array.album_b33bc614b5_descriptions, R.array.album_b33bc614b5_track_types,
                Audioplayer_1586390689_b33bc614b5_PlaylistManager::createLoadIntent,
                Audioplayer_1586390689_b33bc614b5_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390689_b33bc614b5_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390689B33bc614b5Closure16::new, Audioplayer1586390689B33bc614b5Closure17::new, Audioplayer1586390689B33bc614b5Closure18::new, Audioplayer1586390689B33bc614b5Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390689_b33bc614b5 outer) {
        outer.setTrackInfoText(outer.infoUrl, outer.infoTitle, outer.infoArtist, outer.infoAlbum, outer.infoComment, outer.infoDescription);
    }
}
