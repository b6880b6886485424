/*
 * Album screen for the playlist id "album_0489487c35". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_0489487c35": its playlist comes from Audioplayer_1586390686_0489487c35_PlaylistManager.
 */
public class Audioplayer_1586390686_0489487c35 extends AudioplayerActivity<Audioplayer_1586390686_0489487c35> {
    /**
     * The first six strings, ending with infoPath, become dialog 2's lines in this order; null or
     * empty ones are dropped.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath, trackInfoError;
    boolean showingTrackInfo;

    public Audioplayer_1586390686_0489487c35() {
        // Playlist file "album_0489487c35.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390686_0489487c35_PlaylistManager.class, "album_0489487c35",
                R.array.album_0489487c35_files, R.array.album_0489487c35_titles, R.array.album_0489487c35_descriptions, R.array.album_0489487c35_track_types,
                Audioplayer_1586390686_0489487c35_PlaylistManager::createLoadIntent,
                Audioplayer_1586390686_0489487c35_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390686_0489487c35_PlaylistManager::setCurrentPlaylist,
                Audioplayer15863906860489487c35Closure16::new, Audioplayer15863906860489487c35Closure17::new, Audioplayer15863906860489487c35Closure18::new, Audioplayer15863906860489487c35Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390686_0489487c35 outer) {
        outer.setTrackInfoText(outer.infoTitle, outer.infoArtist, outer.infoAlbum, outer.infoYear, outer.infoComment, outer.infoPath);
    }
}
