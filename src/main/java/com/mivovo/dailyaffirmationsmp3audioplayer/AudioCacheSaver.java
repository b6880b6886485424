/*
 * Writes the audio cache map that AudioCacheService holds for a filename to that app-private file,
 * on the worker thread of a foreground service. It then announces SAVED or ERROR by a local
 * broadcast that carries only the filename.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.IOException;

/**
 * Background service writing the audio cache map held for a filename to that app-private file.
 */

public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any intent is handled.
        startInForeground(this);
    }

    // The cache files are written in the foreground, as AudioCacheService starts their services.
    static void startInForeground(Service service) {
        // Shared with AudioCacheUpdater; both post the same notification id on the audio_cache
        // channel.
        service.startForeground(R.id.audio_download_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        final AudioCacheMap map = AudioCacheService.getCache(filename);
        // Stays ERROR when no map is held for the filename, so nothing is written.
        String result = "ERROR";
        try {
            if (map != null) {
                map.write(this, filename);
                result = "SAVED";
            }
        } catch (IOException | JSONException e) { /* ERROR */ }
        final Intent broadcast = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
