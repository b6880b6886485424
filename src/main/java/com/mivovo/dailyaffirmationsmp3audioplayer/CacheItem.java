package com.mivovo.dailyaffirmationsmp3audioplayer;

/**
 * One entry of the audio cache: its status, local path, whether its file is downloaded, and its progress.
 */

public class CacheItem {

    public enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public CacheState status = CacheState.READY;
    public String path = "";
    public boolean completed;
    public int progress, progressState;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
