/*
 * Reads a named audio cache file on the service's worker thread and stores the resulting map with
 * AudioCacheService.putCache. It then reports the outcome as a local broadcast whose action ends
 * in LOADED, FILE_NOT_FOUND or ERROR.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service reading an app-private audio cache file into the map AudioCacheService holds for it.
 */

public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = "LOADED";
        try {
            // On any failure putCache is skipped, so whatever map was already held for the
            // filename stays.
            AudioCacheService.putCache(filename, AudioCacheMap.read(this, filename));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        final Intent broadcast = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent);  // the filename, and whether to merge and delete
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
