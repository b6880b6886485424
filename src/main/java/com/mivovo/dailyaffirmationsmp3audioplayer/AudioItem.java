package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * One track of a playlist: its title, description, the location of its audio and its track type.
 */
public class AudioItem {
    final String title, description, path, trackType;

    AudioItem(String title, String description, String path, String trackType) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.trackType = trackType;
    }
}
