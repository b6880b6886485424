/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step goes through setStatus, which keeps the
 * status in a volatile field and also commits its name to private shared preferences, so the
 * static readStatus helpers can query progress from any ContextWrapper. The loaded or expanded
 * playlist is held in a static field that the static getter exposes and that later expand and save
 * requests read. A cancel intent is caught in onStartCommand before queueing; it sets a flag,
 * cancels the active loader or expander and stops the service.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586390687_f2845704cd_PlaylistManager extends IntentService {
    /**
     * Base for the preferences file name, the action prefix and the broadcast prefix; extras use
     * the separate EXTRA_PREFIX, so receivers must read them with exactly those keys.
     */
    private static final String PACKAGE_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390687_f2845704cd";
    private static final String PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
    /**
     * Returns the prefix shared by all four action strings, which is the preferences name followed
     * by a dot.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    private static final String ACTION_PREFIX = PREFS_NAME + ".";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String BROADCAST_PREFIX = PREFS_NAME + ".broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String STATUS_PREFIX = "";
    /**
     * Single preferences key under which writeStatus stores the status name and readStatus looks
     * it up.
     */
    private static final String STATUS_STATUS_KEY = STATUS_PREFIX + "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value passed to setStatus; volatile because onDestroy and onStartCommand
     * run on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance; the broadcast helpers and
     * setCurrentPlaylist write it, and expand and save requests read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced on every load and save; the cancel path and onDestroy set its cancelMode from the
     * main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so once a cancel arrives it holds for the rest of this instance's
     * life.
     */
    private volatile boolean cancelled;
    public Audioplayer_1586390687_f2845704cd_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1586390687_f2845704cd_PlaylistManager");
    }
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;
        // The explicit component plus ACTION_LOAD routes the intent to the load branch of
        // onHandleIntent; the caller still has to pass it to startService.
        intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390687_f2845704cd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check
        long maxAgeMillis = 0L;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        return intent;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Returns UNKNOWN when no status has been written yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusCode = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = null;
        prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_STATUS_KEY)) {
                statusCode = PlaylistStatus.valueOf(prefs.getString(STATUS_STATUS_KEY, statusCode.name()));
            }
        }
        return statusCode;
    }
    /**
     * Reads the persisted status rather than the instance field, so it works without a reference
     * to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusCode;
        statusCode = Audioplayer_1586390687_f2845704cd_PlaylistManager.readStatus(contextWrapper);
        boolean loadingOrExpanding = statusCode == PlaylistStatus.LOADING || statusCode == PlaylistStatus.EXPANDING;
        return loadingOrExpanding;
    }
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusCode;
        statusCode = Audioplayer_1586390687_f2845704cd_PlaylistManager.readStatus(contextWrapper);
        boolean expanding = statusCode == PlaylistStatus.EXPANDING;
        return expanding;
    }
    /**
     * An expand request with saveAfterExpanding set ends in savePlaylist, which moves the status
     * from EXPANDING to SAVING.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusCode;
        statusCode = Audioplayer_1586390687_f2845704cd_PlaylistManager.readStatus(contextWrapper);
        boolean savingOrExpanding = statusCode == PlaylistStatus.SAVING || statusCode == PlaylistStatus.EXPANDING;
        return savingOrExpanding;
    }
    /**
     * Lets callers seed the playlist that a later ACTION_EXPAND or ACTION_SAVE request reads.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast helper runs; onCreate completes before onHandleIntent
        // is called.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // Cancel loading or expanding
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Skipped while status is SAVING, so a running save is not cancelled here; otherwise a
            // loader that is still loading or saving is told to cancel through cancelMode.
            if (loader.isLoading() || loader.isSaving()) {
                loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
            }
        }
        if (expander != null) {
            // The expander is cancelled whether it is running or still pending.
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so even a bad request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default (24 * 60 * 60 * 1000 = 86,400,000 ms) applies only when the
                // extra is absent; createLoadIntent always passes 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A result is reported only if no cancel flag, cancelled loader or cancelled
                    // expander is seen; a null playlist then goes out with the NOT_FOUND, STALE or
                    // error status that loadPlaylist left.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, filename);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        // This overrides whatever status loadPlaylist set, even FRESH.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands the static current playlist, so a load or setCurrentPlaylist must come
                // first; if it is null the request ends in ERROR_EXPANDING.
                Playlist compressedPlaylist = currentPlaylist;
                if (compressedPlaylist != null) {
                    String playlistId = compressedPlaylist.id;
                    // A missing resource-id extra reads as 0, so callers must supply all four
                    // array ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because only the empty string is excluded;
                    // savePlaylist later rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(outputFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // Cancellation is checked once here before building, and again after building
                    // through the expander.
                    if (!cancelled) {
                        if (compressedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                String[] filenames = null;
                                String[] titles = null;
                                String[] descriptions = null;
                                String[] trackTypes = null;
                                // Stored in the field before expansion starts so a cancel arriving
                                // during addTracks can reach this expander.
                                expander = new Playlist.PlaylistExpander(compressedPlaylist.id, compressedPlaylist.name);
                                if (expander != null) {
                                    filenames = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.category = compressedPlaylist.category;
                                    expander.author = compressedPlaylist.author;
                                    expander.description = compressedPlaylist.description;
                                    expander.artwork = compressedPlaylist.artwork;
                                    playlist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compressedPlaylist.id);
                        return;
                    }
                    // Checked after build, so a cancel that arrived during expansion yields
                    // CANCELLED_EXPANDING even when a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is set first, then AudioService is told, then the broadcast
                            // replaces currentPlaylist; an optional save afterwards leaves the
                            // final persisted status as SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastPlaylistExpanded(playlist);
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, outputFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist; a null playlist or a missing filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Opens the file and reads it only if it is fresh enough; it returns the playlist or null and
     * leaves the outcome in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before open, so age is measured from the start of the request.
                long currentMillis = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastMillis = loader.timestamp;
                    long maxAge = maxAgeMillis;
                    long age = -1;
                    boolean useAge = false;
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, age
                    // exceeds maxAge and the status is STALE; a timestamp in the future gives a
                    // negative age, which is also STALE.
                    if (maxAge > 0) {
                        useAge = true;
                        age = currentMillis - lastMillis;
                    }
                    // && binds tighter than ||, so the age range applies only when useAge is true.
                    boolean isFresh = !useAge || age >= 0 && age <= maxAge;
                    if (isFresh) {
                        playlist = loader.read(this);
                        // FRESH is set after read even if read returned null.
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist only if no cancel arrived while
                        // reading; the playlist is returned either way.
                        if (!cancelled)
                            AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Shared by ACTION_SAVE and expand-with-save; it replaces the loader field, so a cancel during
     * a save sets that loader's cancelMode, although onDestroy leaves it alone while status is
     * SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            // SAVED is persisted before the broadcast, so receivers that call readStatus see it.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    /**
     * Updates the field, then persists it; commit blocks until the write completes, so the stored
     * value is current when setStatus returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(STATUS_STATUS_KEY, status);
    }
    private void writeStatus(String key, PlaylistStatus statusCode) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = null;
        if (prefs != null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, statusCode.name());
                prefsEditor.commit();
            }
        }
    }
    /**
     * Also stores the playlist as currentPlaylist before sending, so receivers calling
     * getCurrentPlaylist find it.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist != null ? playlist.id : null);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replaces the compressed playlist with the expanded one before receivers are notified.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist != null ? playlist.id : null);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Includes the status name so receivers can tell STALE from NOT_FOUND or an error.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * The filename and playlist id extras are added only when non-null, and the current status
     * name is always included.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while
     * onHandleIntent is busy; the cancel intent is still handed to super, which queues it like any
     * other.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel operations and stop service
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no id stops the service even if other requests are still queued;
                // onDestroy then cancels whatever is still running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
