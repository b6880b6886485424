/*
 * Album screen for the playlist id "album_3da93366ad". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_3da93366ad": its playlist comes from Audioplayer_1586390686_3da93366ad_PlaylistManager.
 */
public class Audioplayer_1586390686_3da93366ad extends AudioplayerActivity<Audioplayer_1586390686_3da93366ad> {
    /**
     * The first six strings, ending with trackPath, become dialog 2's lines in this order; null or
     * empty ones are dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath, lastErrorMessage;
    boolean trackInfoReady;

    public Audioplayer_1586390686_3da93366ad() {
        // Playlist file "album_3da93366ad.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390686_3da93366ad_PlaylistManager.class, "album_3da93366ad",
                R.array.album_3da93366ad_files, R.array.album_3da93366ad_titles, R.array.album_3da93366ad_descriptions, R.array.album_3da93366ad_track_types,
                Audioplayer_1586390686_3da93366ad_PlaylistManager::createLoadIntent,
                Audioplayer_1586390686_3da93366ad_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390686_3da93366ad_PlaylistManager::setCurrentPlaylist,
                Audioplayer15863906863da93366adClosure16::new, Audioplayer15863906863da93366adClosure17::new, Audioplayer15863906863da93366adClosure18::new, Audioplayer15863906863da93366adClosure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390686_3da93366ad outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackGenre, outer.trackComment, outer.trackPath);
    }
}
