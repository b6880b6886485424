/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Callers build intents (createLoadIntent for
 * loading), onHandleIntent dispatches on the action, and the three operations share the static
 * loadedPlaylist: loading sets it, expanding reads and replaces it, and saving writes it out.
 * Every status change goes through setStatus, which also persists it to shared preferences so that
 * the static isLoading, isSaving and isExpanding checks can read it from any context. Cancel
 * intents are caught in onStartCommand before queueing, so they reach a job already running.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586390688_6a71d48f74_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names are built from getPackagePrefix during class initialisation; it
     * returns a literal, so each field becomes the prefix followed by a suffix such as
     * "action.LOAD".
     */
    private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";

    /**
     * NOT_LOADED and ERROR carry the status name in EXTRA_STATUS, so receivers can tell, for
     * example, NOT_FOUND from STALE.
     */
    private static final String ACTION_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = getPackagePrefix() + "broadcast.ERROR";

    private static final String DEFAULT_CATEGORY = Intent.CATEGORY_DEFAULT;

    /**
     * Shared-preferences file holding the single STATUS key, so the status outlives this service
     * instance and can be read by other components.
     */
    private static final String PREFS_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_6a71d48f74.PlaylistManager";
    private static final String STATUS = "STATUS";
    private static final String EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.";
    private static final String EXTRA_MAX_AGE_MILLISECS =  EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILE = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelRequested = false;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static, so a playlist loaded by one LOAD request stays available to later EXPAND and SAVE
     * requests, even across service instances in the same process.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1586390688_6a71d48f74_PlaylistManager() {
        super("Audioplayer_1586390688_6a71d48f74_PlaylistManager");
    }

    //Intent Builders
    static Intent createLoadIntent(final Context context, final String filePath) {
        // A max age of 0 turns off the freshness check in loadPlaylist, so the file is accepted
        // whatever its timestamp.
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390688_6a71d48f74_PlaylistManager.class);
        result.putExtra(EXTRA_FILE, filePath);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    //Implementation
    private Playlist loadPlaylist(final String filePath, final long maxAgeMillisecs) {
        // Returns the playlist only when the file opens without cancellation or failure and is
        // fresh enough; every other path returns null and leaves the reason in status (STALE,
        // NOT_FOUND, ERROR_LOADING or CANCELLED_LOADING).
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is sampled before open, so the age is measured from when loading
                // started.
                long currentTime = System.currentTimeMillis();
                playlistLoader.open(this, filePath);
                if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long ageMillisecs = currentTime - playlistLoader.timestamp;
                    // Example: with maxAge 86400000, a timestamp 3600000 ms old gives FRESH, while
                    // one two days old, or one in the future (negative age), gives STALE; a maxAge
                    // of 0 or less skips the check.
                    if(maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        result = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only when no cancel has arrived; the playlist
                        // is still returned, and onHandleIntent checks for cancellation itself.
                        if (!cancelRequested)
                            AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives UNKNOWN; stored values come from saveStatus as enum names, so
        // valueOf maps them back.
        if (preferences != null && preferences.contains(STATUS)) {
            result = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getPackagePrefix() {
        return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_6a71d48f74.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE requests work on.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1586390688_6a71d48f74_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    private void savePlaylist(final Playlist playlist, final String filePath) {
        // A null playlist (nothing loaded) or an empty path fails at once with ERROR_SAVING and an
        // error broadcast, without touching any file.
        if (playlist == null || filePath == null || "".equals(filePath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filePath, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces playlistLoader with one wrapping this playlist, so onDestroy and cancel act
            // on the save rather than on an earlier load.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filePath, null);
            }
        }
    }

    /**
     * The only place status changes; it updates both the in-memory field read by broadcastError
     * and the persisted copy read by readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(DEFAULT_CATEGORY);
        intent.putExtra(EXTRA_FILE, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call right after setStatus sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers must call setStatus with the failure status before
     * calling this.
     */
    private void broadcastError(final String fileLocation, final String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(DEFAULT_CATEGORY);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileLocation != null) {
            intent.putExtra(EXTRA_FILE, fileLocation);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * EXPANDING counts as loading in isLoading and as saving in isSaving, because an expand can
     * end with a save.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any onStartCommand or onHandleIntent call, and
        // every broadcast method dereferences broadcastManager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destruction an active loader is told to cancel unless status is SAVING, which lets a
        // save finish; a running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD: status goes to LOADING, and the outcome of loadPlaylist is then reported in
            // exactly one broadcast.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileLocation = intent.getStringExtra(EXTRA_FILE);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty path fails before any file is accessed.
                if (fileLocation == null || "".equals(fileLocation)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileLocation, null);
                } else {
                    Playlist playlist = loadPlaylist(fileLocation, maxAge);
                    // Cancellation is checked before the null result, so a cancelled load is
                    // reported as CANCELLED_LOADING through the error broadcast rather than as not
                    // loaded.
                    if (cancelRequested || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileLocation, null);
                    } else if (playlist == null) {
                        // No playlist and no cancel: status already holds STALE, NOT_FOUND or
                        // ERROR_LOADING from loadPlaylist, and it is sent along with the path.
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        responseIntent.addCategory(DEFAULT_CATEGORY);
                        responseIntent.putExtra(EXTRA_STATUS, status.name());
                        responseIntent.putExtra(EXTRA_FILE, fileLocation);
                        broadcastManager.sendBroadcast(responseIntent);
                    } else if (playlist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(ACTION_PLAYLIST_LOADED);
                        responseIntent.addCategory(DEFAULT_CATEGORY);
                        // Stored before the broadcast, so a receiver that calls getLoadedPlaylist
                        // in response finds it.
                        loadedPlaylist = playlist;
                        responseIntent.putExtra(EXTRA_FILE, fileLocation);
                        responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(responseIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND adds tracks from four string-array resources to the loaded playlist and,
                // if asked, saves the result.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so that error broadcasts can name the playlist even when expansion yields
                // nothing.
                String partialPlaylistID = playlist != null ? playlist.id : null;
                // Resource ids that are missing from the intent default to 0.
                int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String saveFileLocation = intent.getStringExtra(EXTRA_FILE);
                // Saving needs the flag and a non-empty path; a null path still passes here, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(saveFileLocation) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist != null ? playlist.id : null);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the loaded playlist's id and name and copies
                        // its description, artwork, author and category; the four arrays go to
                        // addTracks in the order files, titles, descriptions, track types.
                        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (playlistExpander != null){
                            String[] audioFiles = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypeArray = resources.getStringArray(trackTypesResID);
                            playlistExpander.description = playlist.description;
                            playlistExpander.artwork = playlist.artwork;
                            playlistExpander.author = playlist.author;
                            playlistExpander.category = playlist.category;
                            expandedPlaylist = playlistExpander.addTracks(audioFiles, titles, descriptions, trackTypeArray).build();
                        }
                    }
                }
                // Cancellation is checked before the null result, so a cancelled expand reports
                // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, partialPlaylistID);
                } else if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, partialPlaylistID);
                } else {
                    // On success AudioService is notified, the expanded playlist replaces
                    // loadedPlaylist so that a later SAVE writes it, and PLAYLIST_EXPANDED carries
                    // its id.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        responseIntent.addCategory(DEFAULT_CATEGORY);
                        loadedPlaylist = expandedPlaylist;
                        responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(responseIntent);
                    }
                    // The save runs after the expanded broadcast, moving status on to SAVED or
                    // ERROR_SAVING and sending its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveFileLocation);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever loadedPlaylist holds at this moment, so it needs an earlier
                // LOAD, EXPAND or setLoadedPlaylist call; otherwise savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = loadedPlaylist;
                final String fileLocation = intent.getStringExtra(EXTRA_FILE);
                savePlaylist(playlistToSave, fileLocation);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start arrives, before the intent is queued for
        // onHandleIntent, so a cancel can reach a load or expand already running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Sets the flag that onHandleIntent and loadPlaylist check, then tells the current
                // loader and expander to stop and asks the service to stop.
                cancelRequested = true;
                if (playlistLoader != null) {
                    playlistLoader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent is still passed on, so the cancel is also queued, and onHandleIntent
        // ignores it there.
        return super.onStartCommand(intent, flags, startId);
    }
}
