/*
 * Keeps per-URL download state for the audio cache in an access-ordered LinkedHashMap. Once the
 * map grows past its limit, entries are evicted least recently used first, and a downloaded
 * entry's file is deleted in the background on eviction. Setters go through track, which creates
 * an empty entry on first use, while getters hand back a fresh empty item for an unknown URL
 * without storing it. The methods that read or change entries from outside synchronize on the map.
 * The map round-trips through one line of JSON in an app-private file that keeps only url, path,
 * status and completed.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;
import com.mivovo.dailyaffirmationsmp3audioplayer.FileDeleteTask.DeleteResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache's entries by URL, at most maxSize of them; the least recently used is evicted first,
 * and its file deleted if it was downloaded. Read and written as JSON in an app-private file.
 */

public class AudioCacheMap {

    public interface FileDeleteCallback {
        void onDelete(String from, String path, boolean result);
    }

    /**
     * With a limit of 0 every put is evicted at once, so this map never keeps an entry.
     */
    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);
    /**
     * Must be set before getDirectory or createTempPath is called.
     */
    static Context context;  // the application context, handed in by AudioCacheService.onCreate

    StatusListener statusListener;
    FileDeleteCallback fileDeleteListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, FileDeleteCallback fileDeleteCallback) {
        fileDeleteListener = fileDeleteCallback;
        // The true flag orders entries by access: get and put move a key to the end, while
        // containsKey and iteration do not.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each put. Example with maxSize 2: put a, put b, get a, put c gives
                // size 3, and the eldest is b, since reading a moved it behind b.
                if (size() <= maxSize)
                    return false;
                final String from = eldest.getKey(), path = eldest.getValue().path;
                // Read at eviction time, so the callback that fires is the one set then, even if
                // the field changes before the delete finishes.
                final FileDeleteCallback callback = fileDeleteListener;
                // Only finished downloads have their files deleted; an unfinished entry is dropped
                // without touching its path.
                if (eldest.getValue().completed)
                    new FileDeleteTask(new DeleteResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (callback != null)
                                callback.onDelete(from, path, result);
                        }
                    }).execute(path);
                return true;
            }
        };
    }

    // The entry for from, made when it is not tracked yet.
    private CacheItem track(final String from) {
        CacheItem item = items.get(from);
        if (item == null) {
            item = CacheItem.empty();
            items.put(from, item);
        }
        return item;
    }

    public synchronized boolean isTracked(final String from) {
        return items.containsKey(from);
    }

    public synchronized boolean isDownloaded(final String from) {
        return getItem(from).completed;
    }

    public synchronized CacheItem getItem(final String from) {
        final CacheItem item = items.get(from);
        // An untracked URL gets a new empty item that is not stored, so changing it has no effect
        // on the map.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheState getStatus(final String from) {
        return getItem(from).status;
    }

    public synchronized void setStatus(final String from, final CacheState state) {
        final CacheItem item = track(from);
        // The listener hears only real changes; setting the same state twice notifies once.
        if (item.status != state) {
            item.status = state;
            if (statusListener != null)
                statusListener.onStatusChanged(from, state);
        }
    }

    public synchronized void setProgressState(final String from, final int state, final CacheState status) {
        track(from).progressState = state;
        setStatus(from, status);
    }

    public synchronized void setProgress(final String from, final int value) {
        track(from).progress = value;
    }

    public synchronized void setCompleted(final String from, final boolean completed) {
        track(from).completed = completed;
    }

    public synchronized String getPath(final String from) {
        return getItem(from).path;
    }

    public synchronized void setPath(final String from, final String path) {
        track(from).path = path;
    }

    // The path of a download not finished yet, else "".
    public synchronized String getTempPath(final String from) {
        final CacheItem item = getItem(from);
        return item.completed ? "" : item.path;
    }

    public String getDirectory() {
        return new File(context.getCacheDir(), "audio").getPath();
    }

    public String createTempPath(final String from) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(from);
        // Example: for a URL ending in a.mp3 the name is a random UUID plus ".mp3"; with no
        // extension it is just the UUID.
        return new File(getDirectory(), UUID.randomUUID() + (extension.isEmpty() ? "" : "." + extension)).getPath();
    }

    public synchronized void mergeFrom(final AudioCacheMap other) {
        synchronized (other) {
            // Entries already here win on a key clash. New ones are added in the other map's
            // order, each as the same CacheItem object, and may push out the eldest entries past
            // the limit.
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet())
                if (!items.containsKey(entry.getKey()))
                    items.put(entry.getKey(), entry.getValue());
        }
    }

    // Writes the entries, least recently used first, to the app-private file filename.
    synchronized void write(final Context context, final String filename) throws IOException, JSONException {
        final JSONArray array = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            // Progress and progressState are not saved, so a map that is read back has them at 0.
            array.put(new JSONObject().put("url", entry.getKey()).put("path", item.path)
                    .put("status", item.status.name()).put("completed", item.completed));
        }
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE),
                StandardCharsets.UTF_8)) {
            writer.write(array.toString());
        }
    }

    // Reads the app-private file filename; FileNotFoundException when there is none.
    static AudioCacheMap read(final Context context, final String filename) throws IOException, JSONException {
        final JSONArray array;
        try (Reader reader = new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8)) {
            // write puts the whole array on one line, so the first line is the whole file.
            array = new JSONArray(new BufferedReader(reader).readLine());
        }
        // Entries beyond the default size are evicted as they are read, oldest first, and
        // completed ones have their files deleted with no callback.
        final AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.getJSONObject(i);
            // Tracking in file order puts the most recently used entry last again, restoring the
            // recency that write saved.
            final CacheItem item = map.track(object.getString("url"));
            item.path = object.getString("path");
            item.status = CacheState.valueOf(object.getString("status"));
            item.completed = object.getBoolean("completed");
        }
        return map;
    }
}
