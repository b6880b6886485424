package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * What PlayerController read from an item's media: each tag, or null when the media has none.
 */
public class TrackInfo2 {
    final String title, artist, album, genre, year;

    TrackInfo2(String title, String artist, String album, String genre, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }
}
