package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * The tags of a track that an album screen shows in its track-info dialog.
 */
public class TrackInfo {
    final String title, artist, album, genre, year;

    TrackInfo(String title, String artist, String album, String genre, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }
}
