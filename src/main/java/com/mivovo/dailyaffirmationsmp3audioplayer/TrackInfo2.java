package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * What PlayerController read from an item's media: each tag, or null when the media has none.
 */
public class TrackInfo2 extends TrackInfo {
    TrackInfo2(String title, String artist, String album, String genre, String year) {
        super(title, artist, album, genre, year);
    }
}
