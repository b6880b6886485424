/*
 * Album screen for the playlist id "album_0795e2de7d". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_0795e2de7d": its playlist comes from Audioplayer_1586390687_0795e2de7d_PlaylistManager.
 */
public class Audioplayer_1586390687_0795e2de7d extends AudioplayerActivity<Audioplayer_1586390687_0795e2de7d> {
    /**
     * The first six strings become dialog 2's lines in this order, trackInfoAlbumArt included as a
     * line of text; null or empty ones are dropped.
     */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoAlbumArt, trackInfoFileName, errorMessage;
    boolean trackInfoAvailable;

    public Audioplayer_1586390687_0795e2de7d() {
        // Playlist file "album_0795e2de7d.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390687_0795e2de7d_PlaylistManager.class, "album_0795e2de7d",
                R.array.album_0795e2de7d_files, R.array.album_0795e2de7d_titles, R.array.album_0795e2de7d_descriptions, R.array.album_0795e2de7d_track_types,
                Audioplayer_1586390687_0795e2de7d_PlaylistManager::createLoadIntent,
                Audioplayer_1586390687_0795e2de7d_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390687_0795e2de7d_PlaylistManager::setCurrentPlaylist,
                Audioplayer15863906870795e2de7dClosure16::new, Audioplayer15863906870795e2de7dClosure17::new, Audioplayer15863906870795e2de7dClosure18::new, Audioplayer15863906870795e2de7dClosure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390687_0795e2de7d outer) {
        outer.setTrackInfoText(outer.trackInfoTitle, outer.trackInfoArtist, outer.trackInfoAlbum, outer.trackInfoGenre, outer.trackInfoAlbumArt, outer.trackInfoFileName);
    }
}
