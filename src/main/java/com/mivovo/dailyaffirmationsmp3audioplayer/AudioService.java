package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The audio service's side of the playlist managers: it keeps the playlist that was last loaded or expanded
 * as the one it plays.
 */
public class AudioService {
    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }
}
