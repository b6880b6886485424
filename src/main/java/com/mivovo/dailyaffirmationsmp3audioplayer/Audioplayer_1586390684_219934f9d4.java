/*
 * Album screen for the playlist id "album_219934f9d4". It gives AudioplayerActivity its manager,
 * its four string arrays, the manager's load-intent and current-playlist methods, and its four
 * Closure factories. It also keeps the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_219934f9d4": its playlist comes from Audioplayer_1586390684_219934f9d4_PlaylistManager.
 */
public class Audioplayer_1586390684_219934f9d4 extends AudioplayerActivity<Audioplayer_1586390684_219934f9d4> {
    /**
     * The first six strings become the lines of dialog 2 in this order; null or empty ones are
     * dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription, trackInfoError;
    boolean showingTrackInfo;

    public Audioplayer_1586390684_219934f9d4() {
        // Playlist file "album_219934f9d4.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390684_219934f9d4_PlaylistManager.class, "album_219934f9d4",
                R.array.album_219934f9d4_files, R.array.album_219934f9d4_titles, R.array.album_219934f9d4_descriptions, R.array.album_219934f9d4_track_types,
                Audioplayer_1586390684_219934f9d4_PlaylistManager::createLoadIntent,
                Audioplayer_1586390684_219934f9d4_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390684_219934f9d4_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390684219934f9d4Closure16::new, Audioplayer1586390684219934f9d4Closure17::new, Audioplayer1586390684219934f9d4Closure18::new, Audioplayer1586390684219934f9d4Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390684_219934f9d4 outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackGenre, outer.trackComment, outer.trackDescription);
    }
}
