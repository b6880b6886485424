/*
 * Album screen for the playlist id "album_9b349561c7". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_9b349561c7": its playlist comes from Audioplayer_1586390684_9b349561c7_PlaylistManager.
 */
public class Audioplayer_1586390684_9b349561c7 extends AudioplayerActivity<Audioplayer_1586390684_9b349561c7> {
    /**
     * The first six strings become the lines of dialog 2 in this order; null or empty ones are
     * dropped.
     */
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoFileName, lastErrorMessage;
    boolean showingTrackInfo;

    public Audioplayer_1586390684_9b349561c7() {
        // Playlist file "album_9b349561c7.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390684_9b349561c7_PlaylistManager.class, "album_9b349561c7",
                R.array.album_9b349561c7_files, R.array.album_9b349561c7_titles, R.array.album_9b349561c7_descriptions, R.array.album_9b349561c7_track_types,
                Audioplayer_1586390684_9b349561c7_PlaylistManager::createLoadIntent,
                Audioplayer_1586390684_9b349561c7_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390684_9b349561c7_PlaylistManager::setCurrentPlaylist,
                Audioplayer15863906849b349561c7Closure16::new, Audioplayer15863906849b349561c7Closure17::new, Audioplayer15863906849b349561c7Closure18::new, Audioplayer15863906849b349561c7Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390684_9b349561c7 outer) {
        outer.setTrackInfoText(outer.infoTitle, outer.infoArtist, outer.infoAlbum, outer.infoYear, outer.infoComment, outer.infoFileName);
    }
}
