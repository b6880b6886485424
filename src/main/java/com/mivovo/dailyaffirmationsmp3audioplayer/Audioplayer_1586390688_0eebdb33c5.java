/*
 * Album screen for the playlist id "album_0eebdb33c5". It passes AudioplayerActivity its manager,
 * four string arrays, and four Closure factories. Its playlist is read and written through the
 * manager's getSharedPlaylist and setSharedPlaylist, and it holds the fields that
 * updateTrackInfoText joins into dialog 2's text.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The album screen "album_0eebdb33c5": its playlist comes from Audioplayer_1586390688_0eebdb33c5_PlaylistManager.
 */
public class Audioplayer_1586390688_0eebdb33c5 extends AudioplayerActivity<Audioplayer_1586390688_0eebdb33c5> {
    /**
     * The first six strings, ending with trackLocation, become dialog 2's lines in this order;
     * null or empty ones are dropped.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation, errorMessage;
    boolean trackInfoShown;

    public Audioplayer_1586390688_0eebdb33c5() {
        // Playlist file "album_0eebdb33c5.json"; broadcast names start with the prefix built from
        // this manager's class name.
        super(Audioplayer_1586390688_0eebdb33c5_PlaylistManager.class, "album_0eebdb33c5",
                R.array.album_0eebdb33c5_files, R.array.album_0eebdb33c5_titles, R.array.album_0eebdb33c5_descriptions, R.array.album_0eebdb33c5_track_types,
                Audioplayer_1586390688_0eebdb33c5_PlaylistManager::createLoadIntent,
                Audioplayer_1586390688_0eebdb33c5_PlaylistManager::getSharedPlaylist, Audioplayer_1586390688_0eebdb33c5_PlaylistManager::setSharedPlaylist,
                Audioplayer15863906880eebdb33c5Closure16::new, Audioplayer15863906880eebdb33c5Closure17::new, Audioplayer15863906880eebdb33c5Closure18::new, Audioplayer15863906880eebdb33c5Closure19::new);
    }

    static void updateTrackInfoText(Audioplayer_1586390688_0eebdb33c5 outer) {
        outer.setTrackInfoText(outer.trackTitle, outer.trackArtist, outer.trackAlbum, outer.trackGenre, outer.trackComment, outer.trackLocation);
    }
}
