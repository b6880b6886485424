/*
 * Holds a playlist's id, name, optional properties and tracks, plus two helpers that produce one.
 * PlaylistLoader reads a playlist from an app-private JSON file (open, then read) or writes its
 * playlist to one (save), checking a cancel mode that another thread can set. PlaylistExpander
 * collects tracks from parallel arrays, and build turns them into a new Playlist unless it was
 * cancelled.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks, with the loader that reads and writes it as an app-private JSON file and the
 * expander that makes it from a screen's string arrays.
 */
public class Playlist {
    final String id, name;
    String author, description, artwork, category;
    final List<AudioItem> tracks = new ArrayList<>();

    Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads a playlist file (open, then read) or writes one (save); a CANCEL stops a read or write in progress.
     */
    public static class PlaylistLoader {
        public enum LoaderCancelMode { NONE, CANCEL }

        /**
         * volatile so that a CANCEL set on another thread is seen by the loop running in open or
         * save.
         */
        volatile LoaderCancelMode cancelMode = LoaderCancelMode.NONE;
        /**
         * Taken from the file on open and set to the current time on save.
         */
        long timestamp;
        private Playlist playlist;
        private volatile boolean loading, saving, failed;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        void open(Context context, String filename) throws IOException {
            loading = true;
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Cancellation is checked before each 8 KB read.
                for (int n; !isCancelled() && (n = in.read(buffer)) > 0; )
                    text.write(buffer, 0, n);
                // A cancelled open returns without setting playlist or failed, so read gives what
                // was there before, which is null after the no-argument constructor.
                if (isCancelled())
                    return;
                JSONObject opened = new JSONObject(text.toString("UTF-8"));
                // timestamp, id and tracks are required, and a missing one throws JSONException. A
                // missing name or track field becomes an empty string, and missing optional
                // properties stay null.
                timestamp = opened.getLong("timestamp");
                playlist = new Playlist(opened.getString("id"), opened.optString("name"));
                playlist.author = opened.optString("author", null);
                playlist.description = opened.optString("description", null);
                playlist.artwork = opened.optString("artwork", null);
                playlist.category = opened.optString("category", null);
                JSONArray tracks = opened.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    playlist.tracks.add(new AudioItem(track.optString("title"), track.optString("description"),
                            track.optString("path"), track.optString("trackType")));
                }
            } catch (IOException | JSONException e) {
                // failed is never cleared, so one error keeps hasFailed true for this loader.
                failed = true;
                // JSON errors are wrapped so that callers deal with IOException only.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            } finally {
                loading = false;
            }
        }

        Playlist read(Context context) {
            return playlist;
        }

        void save(Context context, String filename) throws IOException {
            saving = true;
            try {
                JSONArray tracks = new JSONArray();
                // The cancel is checked between tracks, and a cancelled save returns before the
                // file is opened, leaving any existing file as it was.
                for (int i = 0; i < playlist.tracks.size() && !isCancelled(); i++) {
                    AudioItem item = playlist.tracks.get(i);
                    tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
                            .put("path", item.path).put("trackType", item.trackType));
                }
                if (isCancelled())
                    return;
                timestamp = System.currentTimeMillis();
                // JSONObject.put with a null value leaves the key out, and open's optString(key,
                // null) turns the absent key back into null.
                JSONObject file = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("name", playlist.name).put("author", playlist.author)
                        .put("description", playlist.description).put("artwork", playlist.artwork)
                        .put("category", playlist.category).put("tracks", tracks);
                try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    out.write(file.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException e) {
                failed = true;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            } finally {
                saving = false;
            }
        }

        boolean hasFailed() { return failed; }

        boolean isCancelled() { return cancelMode == LoaderCancelMode.CANCEL; }

        boolean isLoading() { return loading; }

        boolean isSaving() { return saving; }
    }

    /**
     * Makes a new playlist with the id, name and kept properties of another, and one track for each file.
     */
    public static class PlaylistExpander {
        private final String id, name;
        String author, description, artwork, category;
        private final List<AudioItem> tracks = new ArrayList<>();
        /**
         * pending stays true until addTracks starts, and running is true only while it loops.
         */
        private volatile boolean pending = true, running, cancelled;

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            pending = false;
            running = true;
            // titles, descriptions and trackTypes must be at least as long as files, since entries
            // match by index. A cancel stops the loop between tracks.
            for (int i = 0; i < files.length && !cancelled; i++)
                tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            running = false;
            return this;
        }

        Playlist build() {
            // A cancelled expander builds nothing even if all tracks were added; for example, a
            // cancel after addTracks on three files still gives null.
            if (cancelled)
                return null;
            Playlist built = new Playlist(id, name);
            built.author = author;
            built.description = description;
            built.artwork = artwork;
            built.category = category;
            // The new playlist gets its own list holding the same AudioItem objects.
            built.tracks.addAll(tracks);
            return built;
        }

        void cancel() { cancelled = true; }

        boolean isCancelled() { return cancelled; }

        boolean isRunning() { return running; }

        boolean isPending() { return pending; }
    }
}
