/*
 * Album screen for the playlist id "album_d54fc05f12". It passes AudioplayerActivity its manager,
 * four string arrays, the manager's load-intent and current-playlist methods, and four Closure
 * factories. It also holds the fields that updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_d54fc05f12": its playlist comes from Audioplayer_1586390685_d54fc05f12_PlaylistManager.
 */
public class Audioplayer_1586390685_d54fc05f12 extends AudioplayerActivity<Audioplayer_1586390685_d54fc05f12> {
    /**
     * The first six strings, ending with dialogPath, become dialog 2's lines in this order; null
     * or empty ones are dropped.
     */
    String dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogPath, lastErrorMessage;
    boolean showingTrackInfo;

    public Audioplayer_1586390685_d54fc05f12() {
        // Playlist file "album_d54fc05f12.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390685_d54fc05f12_PlaylistManager.class, "album_d54fc05f12",
                R.array.album_d54fc05f12_files, R.array.album_d54fc05f12_titles, R.array.album_d54fc05f12_descriptions, R.array.album_d54fc05f12_track_types,
                Audioplayer_1586390685_d54fc05f12_PlaylistManager::createLoadIntent,
                Audioplayer_1586390685_d54fc05f12_PlaylistManager::getCurrentPlaylist, Audioplayer_1586390685_d54fc05f12_PlaylistManager::setCurrentPlaylist,
                Audioplayer1586390685D54fc05f12Closure16::new, Audioplayer1586390685D54fc05f12Closure17::new, Audioplayer1586390685D54fc05f12Closure18::new, Audioplayer1586390685D54fc05f12Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390685_d54fc05f12 outer) {
        outer.setTrackInfoText(outer.dialogTitle, outer.dialogArtist, outer.dialogAlbum, outer.dialogGenre, outer.dialogComment, outer.dialogPath);
    }
}
