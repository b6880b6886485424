/*
 * Marks one URL as downloaded at a given path in a named audio cache file. It uses the map
 * AudioCacheService holds for that file, or else reads the file from storage, then writes the file
 * back and broadcasts SAVED or ERROR with the request's extras.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;

import org.json.JSONException;

import java.io.IOException;

/**
 * Background service recording a finished download in an audio cache file other than the current one.
 */

public class AudioCacheUpdater extends IntentService {

    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.KEY";
    private static final String EXTRA_PATH = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startInForeground(this);
    }

    // SET_DOWNLOADED, its only action: KEY is downloaded at PATH in the cache file AUDIO_CACHE_FILENAME.
    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        final String key = intent.getStringExtra(EXTRA_KEY);
        String result = "SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            // A map read here is not handed to AudioCacheService, so the change lives only in the
            // written file. A missing file raises FileNotFoundException, which is reported as
            // ERROR.
            if (map == null)
                map = AudioCacheMap.read(this, filename);
            map.setPath(key, intent.getStringExtra(EXTRA_PATH));
            // Completed is set before the status, so a status listener called by setStatus already
            // sees the entry as downloaded.
            map.setCompleted(key, true);
            map.setStatus(key, CacheState.DOWNLOADED);
            // The setters just moved key to the most recently used end, and write saves that
            // order.
            map.write(this, filename);
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        final Intent broadcast = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);  // KEY, PATH and the download's autoplay extras
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
