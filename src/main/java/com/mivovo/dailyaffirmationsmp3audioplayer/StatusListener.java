package com.mivovo.dailyaffirmationsmp3audioplayer;

import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;

/**
 * Told of every change of status of an audio cache entry.
 */

public interface StatusListener {
    /**
     * Called once per change, with the entry's source URI.
     */
    void onStatusChanged(String fromUri, CacheState state);
}
