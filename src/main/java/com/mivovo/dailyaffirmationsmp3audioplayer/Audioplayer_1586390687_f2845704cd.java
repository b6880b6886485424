/*
 * Album screen for the playlist id "album_f2845704cd". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_f2845704cd": its playlist comes from Audioplayer_1586390687_f2845704cd_PlaylistManager.
 */
public class Audioplayer_1586390687_f2845704cd extends AudioplayerActivity<Audioplayer_1586390687_f2845704cd> {
    /**
     * The first six strings, ending with trackPath, become dialog 2's lines in this order; null or
     * empty ones are dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath, errorMessage;
    boolean showingTrackInfo;

    public Audioplayer_1586390687_f2845704cd() {
        // Playlist file "album_f2845704cd.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390687_f2845704cd_PlaylistManager.class, "album_f2845704cd",
                R.array.album_f2845704cd_files, R.array.album_f2845704cd_titles, R.array.album_f2845704cd_descriptions, R.array.album_f2845704cd_track_types,
                Audioplayer_1586390687_f2845704cd_PlaylistManager::createLoadIntent,
                Audioplayer_1586390687_f2845704cd_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390687_f2845704cd_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390687F2845704cdClosure16::new, Audioplayer1586390687F2845704cdClosure17::new, Audioplayer1586390687F2845704cdClosure18::new, Audioplayer1586390687F2845704cdClosure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390687_f2845704cd outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackGenre, outer.trackComment, outer.trackPath);
    }
}
