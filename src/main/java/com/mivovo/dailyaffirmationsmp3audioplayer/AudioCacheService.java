/*
 * Keeps a cache of downloaded audio files for the active cache file and coordinates the worker
 * services that do the slow work. FileDownloader fetches files, AudioCacheSaver and
 * AudioCacheLoader write and read cache files, and AudioCacheUpdater records downloads meant for a
 * cache file other than the active one. The worker services report back through local broadcasts,
 * which four inner receivers turn into changes to `cacheMap`, `pendingUrls` and `activeDownloads`.
 * The service then re-broadcasts the results to the rest of the app. Every started download raises
 * `activeDownloads` and keeps the service in the foreground, and each outcome lowers it again.
 * When the count reaches zero, unsaved changes are written and the notification is removed. A
 * static map of cache maps by filename lets cache objects be shared and looked up by name across
 * these steps.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheMap.FileDeleteCallback;
import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;
import com.mivovo.dailyaffirmationsmp3audioplayer.FileDeleteTask.DeleteResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Background service for scheduling downloads of media files.
 */

public class AudioCacheService extends Service implements CacheStatusNotifier {

    /**
     * Handles FileDownloader results. It acts only on URLs that belong to the active cache file or
     * are tracked in `cacheMap`; other broadcasts are ignored, except that a finished download for
     * another cache file is passed on to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String cacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // True when the download was requested for the cache file that is active now. For
            // example, a download started before switchCache carries the old filename, so this is
            // false when its broadcasts arrive.
            final boolean audioCache = cacheFilename != null && cacheFilename.equals(currentFilename);
            // This is a plain `if`, so a DOWNLOADING broadcast also falls through the `else if`
            // chain below, where none of the other actions match.
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (audioCache || cacheMap.isTracked(from))) {
                    final String path = intent.getStringExtra(EXTRA_TO_PATH);
                    cacheMap.setStatus(from, CacheState.DOWNLOADING);
                    // The URL is added to `pendingUrls` here as well as in download(). A download
                    // started elsewhere for a tracked URL therefore also counts as queued for the
                    // decrement checks that follow.
                    addPendingUrl(from);
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_DOWNLOADING);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FROM_URI, from);
                    broadcast.putExtra(EXTRA_TO_PATH, path);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0) {
                    if (audioCache || cacheMap.isTracked(from)) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        // The item is marked completed before the status change. The status change
                        // fires cacheStatusListener, and listeners reacting to DOWNLOADED then
                        // already see the item as complete.
                        cacheMap.setCompleted(from, true);
                        cacheMap.setStatus(from, CacheState.DOWNLOADED);
                        // Autoplay is fired only if the downloader returned both the flag and the
                        // PendingIntent that download() put on its request. A PendingIntent
                        // cancelled in the meantime is ignored.
                        if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                            final PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (autoPlayIntent != null) {
                                try { autoPlayIntent.send(); }
                                catch (PendingIntent.CanceledException pex) { /* cancelled */ }
                            }
                        }
                        // This must be evaluated before the URL is removed from `pendingUrls`
                        // below, because afterwards isQueued would return false and the foreground
                        // count would never drop for this download.
                        boolean decrementDownloads = audioCache || isQueued(from);
                        // The set is dropped to null once it is empty, which is why every reader
                        // goes through the null checks in isQueued and addPendingUrl.
                        if (pendingUrls != null) {
                            pendingUrls.remove(from);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        broadcastDownloaded(from, path);
                        // Each download() call raised the count by one, and this matching
                        // decrement releases it. For example, with two downloads running the count
                        // goes from 2 to 1 here, and only the second completion reaches 0, saves
                        // and removes the notification. The count is clamped at zero so a surplus
                        // broadcast cannot drive it negative.
                        if (decrementDownloads && --activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    // This runs even if the block above ran for a tracked URL. If the download
                    // belongs to another cache file, AudioCacheUpdater records it in that file,
                    // and startCacheUpdater ignores the call when any of its three values is
                    // empty.
                    if (!audioCache) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        startCacheUpdater(cacheFilename, from, path, intent);
                    }
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (audioCache || cacheMap.isTracked(from))) {
                    // Missing extras default to 0, which gives an empty progress bar instead of an
                    // exception.
                    final long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    final long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // The last path segment is shown in the notification. Forward slashes are
                    // tried first, then backslashes. For example, "/x/cache/a.mp3" yields "a.mp3",
                    // a path without separators is shown whole, and a null path shows an empty
                    // text.
                    String filename = "";
                    if (path != null) {
                        int i = path.lastIndexOf('/');
                        if (i < 0)
                            i = path.lastIndexOf('\\');
                        if (i >= 0)
                            filename = path.substring(i + 1);
                        else
                            filename = path;
                    }
                    // Both values are cast to int for the notification progress bar. For example,
                    // 750000 of 3000000 bytes shows a quarter-filled bar.
                    final Notification notification =
                            getNotificationBuilder()
                                    .setContentText(filename)
                                    .setProgress((int) totalBytes, (int) progressBytes, false)
                                    .build();
                    // The same notification id as startForeground is used, so this updates the
                    // foreground notification in place instead of adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String from = intent.getStringExtra(EXTRA_FROM_URI);
                if (from != null && from.length() > 0 && (audioCache || cacheMap.isTracked(from))) {
                    cacheMap.setStatus(from, CacheState.CANCELLED);
                    // Cancellation releases the foreground count only for downloads that this
                    // service is counting, meaning downloads of the active file or URLs still in
                    // `pendingUrls`.
                    if (audioCache || isQueued(from)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(from);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        if (--activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.ERROR".equals(action)) {
                String from = intent.getStringExtra(EXTRA_FROM_URI);
                // The item is marked ERROR first, so status listeners see the failure before the
                // error broadcast goes out.
                if (from != null && from.length() > 0 && (audioCache || cacheMap.isTracked(from))) {
                    cacheMap.setStatus(from, CacheState.ERROR);
                    final String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    // A downloader message is forwarded together with the URL. Without one, the
                    // generic error broadcast carries an empty file extra.
                    if (error != null && error.length() > 0) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ERROR);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_ERROR_MESSAGE, error);
                        broadcast.putExtra(EXTRA_FILE, from);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                    else broadcastError();
                    if (audioCache || isQueued(from)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(from);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        if (--activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to AudioCacheSaver results only for the file named in `savingFilename`. Results for
     * any other name, such as a save superseded by a later one, are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFilename)) {
                    // Only a successful save moves `lastSaveTime` forward. After a cancel or
                    // error, hasPendingChanges stays true and the next saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(name);
                    savingFilename = "";
                    // Whatever the save's outcome, a filename waiting in `queuedFilename` is
                    // loaded once the save has ended and then cleared.
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFilename)) {
                    broadcastCancelled(name);
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Reacts to AudioCacheLoader results. Loads started by mergeAndDelete carry
     * EXTRA_MERGE_AND_DELETE and follow a separate path from ordinary loads of the active file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.length() > 0) {
                    // A merge request for the active file itself is never merged. It falls through
                    // to the branches below, where the `!mergeAndDelete` test keeps it from being
                    // adopted as a normal load.
                    final boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    boolean merged = false;
                    if (mergeAndDelete) {
                        if (name != null && name.length() > 0 && (!name.equals(currentFilename))) {
                            // The loaded map is looked up by its filename in the static `caches`.
                            // If none is registered there, nothing is merged.
                            AudioCacheMap map = getCache(name);
                            if (map != null) {
                                map.fileDeleteListener = fileDeleteListener;
                                map.statusListener = cacheStatusListener;
                                // Entries of the current map are merged into the loaded one, which
                                // then becomes the active map.
                                if (map != cacheMap && cacheMap != null)
                                    map.mergeFrom(cacheMap);
                                cacheMap = map;
                                // The merged map is registered under the active filename, so later
                                // getCache and save calls for that file use the merged data.
                                AudioCacheService.putCache(currentFilename, cacheMap);
                                // The merged source file is then deleted in the background, and
                                // the result goes to fileDeleteListener.
                                File file = getFileStreamPath(name);
                                String absolutePath = file.getAbsolutePath();
                                if (file != null && file.exists())
                                    new FileDeleteTask(new DeleteResultCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            fileDeleteListener.onDelete(name, absolutePath, success);
                                        }
                                    }).execute(absolutePath);
                                // The source is marked not found, so later mergeAndDelete calls
                                // for that name skip it. It is also dropped from `caches`, since
                                // its data now lives under the active filename.
                                markNotFound(AudioCacheService.this, name);
                                if (caches != null)
                                    caches.remove(name);
                                merged = true;
                            }
                        }
                    }
                    // A successful merge updates `lastActivityTime`, so the merged result counts
                    // as unsaved and is written by the next saveIfChanged. The broadcast carries
                    // the name of the file that was merged in.
                    if (merged) {
                        lastActivityTime = System.currentTimeMillis();
                        broadcastLoaded(name);
                    } else if (!mergeAndDelete && name.equals(currentFilename)) {
                            // `loadingFilename` is cleared only after this call. If setActiveCache
                            // finds no registered map and calls loadCache, the guard there sees
                            // the same name still loading and does not start the file again.
                            setActiveCache(name, true);
                            if (name.equals(queuedFilename))
                                queuedFilename = "";
                            lastActivityTime = System.currentTimeMillis();
                            broadcastLoaded(name);
                            loadingFilename = "";
                    } else if (name.equals(loadingFilename))
                        loadingFilename = "";
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                if (name != null && name.equals(loadingFilename)) {
                    broadcastCancelled(name);
                    loadingFilename = "";
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String name = intent.getStringExtra(EXTRA_FILENAME);
                // A missing merge source is only recorded as not found, so mergeAndDelete will not
                // request it again. A missing file for the pending ordinary load is reported as an
                // error.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    markNotFound(AudioCacheService.this, name);
                } else if (name != null && name.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String name = intent.getStringExtra(EXTRA_FILENAME);
                // Errors from merge loads are not reported. Only the pending ordinary load gets an
                // error broadcast.
                if (!intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)
                        && name != null && name.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that were recorded in a cache file other
     * than the active one. Every branch ignores broadcasts without a key.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key == null || key.length() <= 0)
                    return;
                String path = intent.getStringExtra(EXTRA_PATH);
                // The updater gets every extra of the original download broadcast in
                // startCacheUpdater, so the autoplay flag and PendingIntent from download() come
                // back here.
                if (intent.getBooleanExtra(EXTRA_AUTOPLAY, false)) {
                    final PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                    if (autoPlayIntent != null) {
                        try { autoPlayIntent.send(); }
                        catch (PendingIntent.CanceledException pex) { /* cancelled */ }
                    }
                }
                // The foreground count is released only if the key is still queued. When the
                // download receiver already released it, as for tracked URLs, this branch only
                // re-broadcasts the completion.
                if (isQueued(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }
                    broadcastDownloaded(key, path);
                    if (--activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(key, path);
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key == null || key.length() <= 0)
                    return;
                // A cancelled or failed update for a key still in `pendingUrls` ends that
                // download's share of the foreground count, the same way a finished one does.
                if (isQueued(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }
                    if (--activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key == null || key.length() <= 0)
                    return;
                if (isQueued(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }
                    if (--activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Actions of the broadcasts this service sends to the rest of the app through
     * LocalBroadcastManager.
     */
    static final String BROADCAST_ALREADY_IN_CACHE = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.ALREADY_IN_CACHE";
    static final String BROADCAST_DOWNLOADING = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.DOWNLOADED";
    static final String BROADCAST_DELETED = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.DELETED";
    static final String BROADCAST_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.LOADED";
    static final String BROADCAST_SAVED = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.SAVED";
    static final String BROADCAST_CANCELLED = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.CANCELLED";
    static final String BROADCAST_STATUS_CHANGE = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.STATUS_CHANGE";
    static final String BROADCAST_ERROR = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.broadcast.ERROR";

    /**
     * Extra keys shared with the app's listeners. The private keys below are used only between
     * this service and its worker services.
     */
    static final String EXTRA_FROM_URI = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.TO_PATH";
    static final String EXTRA_FILE = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.FILE";
    static final String EXTRA_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.FILENAME";
    static final String EXTRA_STATUS = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.STATUS";
    static final String EXTRA_ERROR_MESSAGE = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.ERROR_MESSAGE";

    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.KEY";
    private static final String EXTRA_PATH = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.PATH";
    private static final String EXTRA_AUTOPLAY = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_PROGRESS_BYTES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.TOTAL_BYTES";
    private static final String EXTRA_MERGE_AND_DELETE = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.MERGE_AND_DELETE";
    private static final String EXTRA_ONLY_IF_CHANGED = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.ONLY_IF_CHANGED";
    private static final String EXTRA_OVERWRITE = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.OVERWRITE";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.ACCEPT_HEADER";
    private static final String EXTRA_TIMESTAMP = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.TIMESTAMP";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Actions accepted by onStartCommand.
     */
    private static final String ACTION_DOWNLOAD = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.DELETE";
    private static final String ACTION_LOAD_CACHE = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.LOAD_CACHE";
    private static final String ACTION_SAVE_CACHE = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_START = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.START";
    private static final String ACTION_SET_ITEM = "com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action.SET_ITEM";

    /**
     * The capacity passed to every AudioCacheMap this service creates, also exposed through
     * getDefaultCacheSize.
     */
    private static final int MAX_CACHE_SIZE = 1024;
    /**
     * Cache maps by cache filename, shared by all instances because the field is static. It is
     * created on first put, so getCache returns null for every name until then.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * `loadingFilename` and `savingFilename` name the file with a load or save in flight and are
     * empty when none is. `queuedFilename` names a file to load once the current save has ended.
     */
    private String currentFilename = "", loadingFilename, savingFilename, queuedFilename = "";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    LocalBroadcastManager localBroadcastManager;
    private long lastActivityTime, lastSaveTime;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Counts started downloads that have not yet reported an end. The foreground notification
     * stays up while it is above zero.
     */
    private int activeDownloads;

    static int getDefaultCacheSize() { return MAX_CACHE_SIZE; }

    /**
     * An empty or null name is ignored, and a null map removes the entry. ConcurrentHashMap
     * accepts neither null keys nor null values.
     */
    public static void putCache(final String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0)
            return;
        if (caches == null)
            caches = new ConcurrentHashMap<>();
        if (caches != null) {
            if (map != null)
                caches.put(filename, map);
            else caches.remove(filename);
        }
    }

    public static AudioCacheMap getCache(final String filename) {
        if (filename == null || filename.length() <= 0)
            return null;
        if (caches != null)
            return caches.get(filename);
        return null;
    }

    /**
     * Records in this service's private SharedPreferences that a cache file could not be found,
     * under the key "notfound_" plus the filename. apply() writes the value to disk
     * asynchronously.
     */
    private static void markNotFound(final Context context, final String filename) {
        if (filename == null || filename.length() <= 0)
            return;
        final SharedPreferences settings = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + filename, true);
                editor.apply();
            }
        }
    }

    // Hands a download that finished for another cache file to AudioCacheUpdater.
    private void startCacheUpdater(final String cacheFilename, final String key, final String path, final Intent source) {
        // All three values must be non-empty. Otherwise the download is not recorded anywhere
        // else.
        if (cacheFilename != null && !cacheFilename.isEmpty() && key != null && !key.isEmpty()
                && path != null && !path.isEmpty()) {
            Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null, getApplicationContext(), AudioCacheUpdater.class);
            // All extras of the downloader broadcast, including autoplay data, are copied first,
            // and the three puts below then override the cache filename, key and path.
            if (source != null)
                intent.putExtras(source.getExtras());
            intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, cacheFilename);
            intent.putExtra(EXTRA_KEY, key);
            intent.putExtra(EXTRA_PATH, path);
            // On Android O and later, startForegroundService requires the started service to call
            // startForeground within a short time.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Makes `filename` the active cache file. It reuses a map already registered under that name,
     * or starts with an empty map and loads the file in the background.
     */
    @SuppressWarnings("all")
    private void setActiveCache(final String filename, final boolean merge) {
        // With no registered map, the previous map is replaced without merging, whatever `merge`
        // says. Its entries are not carried over.
        AudioCacheMap next = getCache(filename);
        if (next == null) {
            cacheMap = new AudioCacheMap(MAX_CACHE_SIZE, fileDeleteListener);
            cacheMap.statusListener = cacheStatusListener;
            AudioCacheService.putCache(filename, cacheMap);
            loadCache(filename);
        } else {
            // The listeners are moved onto the reused map, so its status and delete events reach
            // this service.
            next.fileDeleteListener = fileDeleteListener;
            next.statusListener = cacheStatusListener;
            if (merge && cacheMap != null && next != cacheMap)
                next.mergeFrom(cacheMap);
            cacheMap = next;
        }
        // The active filename changes at once, even while the load is still running. The loader
        // receiver relies on this to recognise the result as the active file.
        currentFilename = filename;
    }

    /**
     * Creates the set on first use, because empty sets are replaced by null.
     */
    private void addPendingUrl(final String from) {
        if (pendingUrls == null)
            pendingUrls = new ArraySet<>();
        pendingUrls.add(from);
    }
    /**
     * URLs this service has sent to FileDownloader or seen start downloading, used to decide which
     * end reports lower `activeDownloads`.
     */
    private Set<String> pendingUrls;
    final boolean isQueued(final String fromUri) {
        return pendingUrls != null && fromUri != null && pendingUrls.contains(fromUri);
    }

    /**
     * Saves the active map only when some status change or load happened after the last successful
     * save.
     */
    private void saveIfChanged() {
        if (AudioCacheService.this.hasPendingChanges()) {
            final long changeTime = System.currentTimeMillis();
            startSaving(currentFilename, cacheMap);
        }
    }

    /**
     * Timestamps in milliseconds. Both start at 0, so nothing counts as changed until the first
     * activity.
     */
    private boolean hasPendingChanges() {
        return lastActivityTime > lastSaveTime;
    }

    /**
     * Starts AudioCacheSaver unless a save of this same file is already in flight. Starting a save
     * of another file replaces `savingFilename`, so the earlier save's result broadcast is then
     * ignored.
     */
    private void startSaving(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null && (!filename.equals(savingFilename))) {
            Intent cacheIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
            // The map is registered under the filename before the saver starts, so it can be found
            // through getCache by that name.
            AudioCacheService.putCache(filename, cache);
            cacheIntent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(AudioCacheService.this, cacheIntent);
        }
    }

    /**
     * Passed to every AudioCacheMap this service creates. It reports each file deletion result as
     * a DELETED broadcast or as an error with a localized message.
     */
    private FileDeleteCallback fileDeleteListener = new FileDeleteCallback() {
        @Override
        public final void onDelete(String from, String path, boolean result) {
            if (result)
                broadcastDeleted(from, path);
            else broadcastErrorMessage(from, getString(R.string.unable_to_delete_file, path));
        }
    };
    /**
     * This field must stay declared after `fileDeleteListener`, because initializers run in order
     * and a map built earlier would receive null.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(MAX_CACHE_SIZE, fileDeleteListener);
    /**
     * Attached to the active map in onCreate and setActiveCache. Every status change marks the
     * cache as changed for saveIfChanged and is broadcast with the state's enum name.
     */
    private StatusListener cacheStatusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(final String fromUri, final CacheState state) {
            lastActivityTime = System.currentTimeMillis();
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_STATUS_CHANGE);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(EXTRA_STATUS, state.name());
            broadcast.putExtra(EXTRA_FILE, fromUri);
            localBroadcastManager.sendBroadcast(broadcast);
            // The change is also forwarded to `statusListener` when one is set.
            if (statusListener != null)
                statusListener.onStatusChanged(fromUri, state);
        }
    };

    /**
     * Clients bind to get direct access to this instance through ServiceBinder, for calls such as
     * download and switchCache.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(AudioCacheService.this);
        // The application context is stored statically for ConnectivityUtil and AudioCacheMap, so
        // they do not hold on to this service.
        ConnectivityUtil.context = AudioCacheMap.context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. This channel is low importance,
        // hidden on the lock screen, and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            chan.enableLights(false);
            chan.enableVibration(false);
            notificationManager.createNotificationChannel(chan);
        }
        // The empty-cache sentinel is replaced with a real map before listeners are attached to
        // it.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY_CACHE)
            cacheMap = new AudioCacheMap(MAX_CACHE_SIZE, fileDeleteListener);
        cacheMap.statusListener = cacheStatusListener;
        // Each receiver is registered once per instance, with the default category that all the
        // worker broadcasts are expected to carry.
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, saverFilter);
                // Starts with no save or load in flight.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                localBroadcastManager.registerReceiver(updaterReceiver, updaterFilter);
        }
    }

    /**
     * The receivers are unregistered first, so no worker result reaches this service after it is
     * torn down.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Unsaved changes are written one last time.
        saveIfChanged();
        // The listeners are removed from the map, because it may stay reachable through the static
        // `caches` after this service is gone.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.fileDeleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    /**
     * Nothing beyond the default handling is done when the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the generic error broadcast, with an empty file name and no message.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String filename, final String error) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error);
        intent.putExtra(EXTRA_FILE, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Tells listeners that the file is already cached at `path`, so no download was started.
     */
    private void broadcastAlreadyInCache(final String from, final String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloaded(final String from, final String to) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, to);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(final String from, final String to) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, to);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * START_NOT_STICKY means the system does not restart the service after killing it. Intents
     * sent before that must be sent again. ACTION_START and ACTION_SET_ITEM only bring the service
     * up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String filen = intent.getStringExtra(EXTRA_FILENAME);
            // Without a filename, the active cache file is used. If neither is set, saveCache or
            // loadCache receives an empty name and does nothing.
            if ((filen == null || filen.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filen = currentFilename;
            // With EXTRA_ONLY_IF_CHANGED set, the save is skipped while nothing changed since the
            // last successful save.
            if (!intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false) || hasPendingChanges())
                saveCache(filen);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filen = intent.getStringExtra(EXTRA_FILENAME);
            if ((filen == null || filen.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filen = currentFilename;
            loadCache(filen);
        } else if (action.equals(ACTION_SET_ITEM)) {
        } else if (action.equals(ACTION_DOWNLOAD)) {
            final String from = intent.getStringExtra(EXTRA_FROM_URI);
            final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false),
                    autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            final PendingIntent autoPlayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            download(from, overwrite, autoplay, autoPlayIntent);  // calls startForeground
        } else if (action.equals(ACTION_DELETE)) {
            final String from = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCachedFile(from);
        }
        return START_NOT_STICKY;
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    private StatusListener statusListener;

    /**
     * These CacheStatusNotifier methods pass through to the active map. They are ignored after
     * onDestroy has set it to null.
     */
    @Override
    public void setStatus(String key, CacheState state) {
        if (cacheMap != null)
            cacheMap.setStatus(key, state);
    }

    @Override
    public void setProgress(String key, int state, CacheState status) {
        if (cacheMap != null)
            cacheMap.setProgressState(key, state, status);
    }

    @Override
    public void setProgress(String key, int value) {
        if (cacheMap != null)
            cacheMap.setProgress(key, value);
    }

    @Override
    public void setCompleted(String key, boolean finished) {
        if (cacheMap != null)
            cacheMap.setCompleted(key, finished);
    }

    private void saveCache(final String filename) {
        startSaving(filename, cacheMap);
    }

    /**
     * Loads run through AudioCacheLoader, and the result arrives in AudioCacheLoaderReceiver.
     */
    final void loadCache(final String filename) {
        // Repeated requests for the file that is already loading are ignored. A request for a
        // different file replaces `loadingFilename`, so results of the earlier load are then
        // treated as stale.
        if (filename != null && filename.length() > 0 && (!filename.equals(loadingFilename))) {
            Intent cacheIntent = new Intent(this, AudioCacheLoader.class);
            cacheIntent.putExtra(EXTRA_FILENAME, filename);
            loadingFilename = filename;
            startService(cacheIntent);
            // Loading the queued file here means it is not loaded a second time when the current
            // save ends.
            if (filename.equals(queuedFilename))
                queuedFilename = "";
        }
    }

    /**
     * Registers and saves the current map under its old name and then activates `filename`.
     * Switching to the file already active does nothing.
     */
    public void switchCache(final String filename) {
        if (filename.length() <= 0)
            return;
        if (cacheMap != null) {
            if (filename.equals(currentFilename))
                return;
            // With an active file, the new cache is activated without merging, so entries stay
            // with the file they belong to. With no active file yet, entries gathered so far are
            // merged into the new cache instead.
            if (currentFilename != null && currentFilename.length() > 0) {
                AudioCacheService.putCache(currentFilename, cacheMap);
                saveCache(currentFilename);
            } else {
                setActiveCache(filename, true);
                return;
            }
        }
        setActiveCache(filename, false);
    }

    /**
     * Each call adds one to `activeDownloads`. Calling startForeground again with the same id just
     * updates the notification.
     */
    private void showForegroundNotification(final Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The builder is built once and shared. Values set on it, such as content text or progress,
     * stay on it for later builds unless overwritten.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        return notificationBuilder;
    }

    /**
     * Returns true when the file is already cached or its download was started, and false when the
     * URL is empty, the cache is gone or the device is offline.
     */
    public boolean download(final String from, final boolean overwrite, boolean autoplay, PendingIntent autoPlayIntent) {
        // A URL already in `pendingUrls` returns without raising the foreground count, so a
        // repeated request does not need a second end report.
        if (isQueued(from))
            return true;
        final Notification notification =
                getNotificationBuilder()
                        .setContentText("")
                        .build();
        // The service enters the foreground before any check, so every path below either ends with
        // endDownload or leaves the URL pending until a receiver releases it.
        showForegroundNotification(notification);
        if (cacheMap == null || from == null || from.length() <= 0)
            return endDownload(false);
        // Without overwrite, a completed item whose file still exists is just reported as already
        // cached. If the file is missing, the URL is downloaded again.
        if (!overwrite && cacheMap.isDownloaded(from)) {
            final String path = cacheMap.getPath(from);
            File outputFile = new File(path);
            if (outputFile.exists()) {
                cacheMap.setStatus(from, CacheState.READY);
                broadcastAlreadyInCache(from, path);
                return endDownload(true);
            }
        }
        // Offline requests are not queued for later. They end at once with false.
        if (ConnectivityUtil.isOnline()) {
            cacheMap.setStatus(from, CacheState.QUEUED);
            File folder = new File(cacheMap.getDirectory());
            folder.mkdirs();
            // The item's path is set to a temporary path, and that path is passed to the
            // downloader as the file to write.
            String tempPath = cacheMap.createTempPath(from);
            cacheMap.setPath(from, tempPath);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra(EXTRA_FROM_URI, from);
            intent.putExtra(EXTRA_TO_PATH, cacheMap.getPath(from));
            intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
            intent.putExtra(EXTRA_AUTOPLAY, autoplay);
            intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
            intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
            if (autoPlayIntent != null)
                intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoPlayIntent);
            // The downloader is always told not to overwrite, whatever was passed in.
            intent.putExtra(EXTRA_OVERWRITE, false);
            // HTML responses are listed as unacceptable.
            final ArrayList<String> errorMimeTypes = new ArrayList<>();
            errorMimeTypes.add("text/html");
            intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, errorMimeTypes);
            startService(intent);
            // The URL is marked pending only after the downloader has been started, so the
            // receivers can match its result broadcasts.
            addPendingUrl(from);
            return true;
        }
        return endDownload(false);
    }

    // Ends what showForegroundNotification began for a download that was not started.
    private boolean endDownload(final boolean result) {
        // Ends the foreground share raised in download() for a request that ends at once. Reaching
        // zero saves pending changes and removes the notification, as in the receivers.
        if (--activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
        return result;
    }

    /**
     * Downloads without overwrite or autoplay.
     */
    public boolean startDownload(final String from) {
        return download(from, false, false, null);
    }

    /**
     * Only queued or running downloads are sent a cancel request. The foreground count is released
     * later, when the downloader's CANCELLED broadcast arrives.
     */
    public void cancelDownload(final String from) {
        if (cacheMap == null || from == null || from.length() <= 0)
            return;
        final CacheState status = cacheMap.getStatus(from);
        if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
            final Intent close = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.action.CANCEL",
                    null, getApplicationContext(), FileDownloader.class);
            close.putExtra(EXTRA_FROM_URI, from);
            close.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
            close.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
            startService(close);
        }
    }

    /**
     * Returns true when a delete was attempted or the item was reset, not whether the file was
     * actually removed. The outcome of a background delete comes as a DELETED or ERROR broadcast.
     */
    public boolean deleteCachedFile(final String from) {
        if (cacheMap == null || from == null || from.length() <= 0)
            return false;
        // Nothing is deleted while offline or for an item that is not completed.
        if (ConnectivityUtil.isOnline() && cacheMap.isDownloaded(from)) {
            final String path = cacheMap.getPath(from);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // The map is captured here, so the callback updates the map that was active at
                    // the time of the request, even if the cache is switched before the delete
                    // finishes.
                    final AudioCacheMap map = cacheMap;
                    new FileDeleteTask(new DeleteResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                map.setCompleted(from, false);
                                map.setStatus(from, CacheState.READY);
                                broadcastDeleted(from, path);
                            } else {
                                broadcastErrorMessage(from,
                                        getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    }).execute(path);
                } else {
                    cacheMap.setCompleted(from, false);
                    cacheMap.setStatus(from, CacheState.READY);
                }
            }
            // An empty path also returns true, without changing the item.
            return true;
        }
        return false;
    }

    /**
     * These queries fall back to an empty item, false or an empty string once the map is gone.
     */
    public CacheItem getItem(final String from) {
        return cacheMap != null ? cacheMap.getItem(from) : CacheItem.empty();
    }

    public boolean isTracked(final String from) {
        return cacheMap != null && cacheMap.isTracked(from);
    }

    public boolean isDownloaded(final String from) {
       return cacheMap != null && cacheMap.isDownloaded(from);
    }

    public String getPath(final String from) {
        return cacheMap != null ? cacheMap.getPath(from) : "";
    }

    public String getTempPath(final String from) {
        return cacheMap != null ? cacheMap.getTempPath(from) : "";
    }

    public String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    /**
     * Asks AudioCacheLoader to load `filename` so its entries can be merged into the active cache
     * and the file deleted afterwards. The result is handled by the LOADED branch of
     * AudioCacheLoaderReceiver.
     */
    public void mergeAndDelete(final String filename) {
        if (filename.length() > 0) {
            boolean doesNotExist = false;
            if (filename.length() > 0) {
                // The not-found flag is the one set by markNotFound. A file already merged or
                // found missing is not requested again.
                final SharedPreferences settings = getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
                if (settings != null)
                    doesNotExist = settings.getBoolean("notfound_" + filename, false);
            }
            // The active file is never merged into itself.
            if (!doesNotExist && (!filename.equals(currentFilename))) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                startService(intent);
            }
        }
    }
}
