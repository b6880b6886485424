/*
 * Album screen for the playlist id "album_1ca213c545". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_1ca213c545": its playlist comes from Audioplayer_1586390687_1ca213c545_PlaylistManager.
 */
public class Audioplayer_1586390687_1ca213c545 extends AudioplayerActivity<Audioplayer_1586390687_1ca213c545> {
    /**
     * The first six strings, ending with infoPath, become dialog 2's lines in this order; null or
     * empty ones are dropped.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath, errorMessage;
    boolean infoDialogShown;

    public Audioplayer_1586390687_1ca213c545() {
        // Playlist file "album_1ca213c545.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390687_1ca213c545_PlaylistManager.class, "album_1ca213c545",
                R.array.album_1ca213c545_files, R.array.album_1ca213c545_titles, R.array.album_1ca213c545_descriptions, R.array.album_1ca213c545_track_types,
                Audioplayer_1586390687_1ca213c545_PlaylistManager::createLoadIntent,
                Audioplayer_1586390687_1ca213c545_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390687_1ca213c545_PlaylistManager::setCurrentPlaylist,
                Audioplayer15863906871ca213c545Closure16::new, Audioplayer15863906871ca213c545Closure17::new, Audioplayer15863906871ca213c545Closure18::new, Audioplayer15863906871ca213c545Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390687_1ca213c545 outer) {
        outer.setTrackInfoText(outer.infoTitle, outer.infoArtist, outer.infoAlbum, outer.infoYear, outer.infoComment, outer.infoPath);
    }
}
