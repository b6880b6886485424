package com.mivovo.dailyaffirmationsmp3audioplayer;

import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;

/**
 * Takes the status, progress and completion of audio cache entries by key.
 */

public interface CacheStatusNotifier {
    void setStatus(String key, CacheState state);

    /**
     * Sets an entry's progress and its status in one call.
     */
    void setProgress(String key, int state, CacheState status);

    void setProgress(String key, int value);

    /**
     * Marks the entry under key as finished or not.
     */
    void setCompleted(String key, boolean finished);
}
