package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * Takes the track info of an album screen's track, or null when its media has no tags.
 */
public interface TrackInfoCallback {
    /**
     * trackInfo is null when none of title, artist, album, genre or year was read.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
