/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * field and in SharedPreferences, so static helpers such as isExpanding can answer from any
 * context. The last loaded or expanded playlist sits in a static field; an expand request reads it
 * and a save request writes it out, so expanding needs a prior load or setCurrentPlaylist. A
 * cancel intent is caught in onStartCommand on the main thread and reaches the worker through
 * volatile fields.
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

public class Audioplayer_1586390687_0795e2de7d_PlaylistManager extends IntentService {

    /* Intent fields */


    // Intent action to load a playlist given a filename.
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";

    // Intent action to save the current playlist given a filename.
    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    // Intent action to expand the current playlist given playlist metadata (resource ids).
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";

    // Intent action to cancel loading, expanding, or saving a playlist.
    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";

 
    // Intent action to broadcast that a playlist was successfully loaded.
    private static final String ACTION_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    
    // Intent action to broadcast that a playlist was NOT successfully loaded.
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    // Intent action to broadcast that a playist was successfully expanded.
    private static final String ACTION_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    // Intent action to broadcast that a playlist was saved.
    private static final String ACTION_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    // Intent action for any errors while attempting to load, expand, or save
    // a playlist. For example, unable to load the playlist.
    private static final String ACTION_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    // Intent extra for ACTION_LOAD and ACTION_SAVE
    // Value will be a filename (string) from which a playlist is loaded or to which it is saved.
    private static final String EXTRA_FILENAME =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME";

    // Intent extra for ACTION_LOAD
    // Value will be the maximum age (long) of the playlist file in milliseconds; 0 means no limit.
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Intent extras for ACTION_EXPAND
    // Values will be string array resource ids.
    private static final String EXTRA_FILES_RES_ID =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Together with the files id, these three ids name four string arrays. The arrays are read in
     * full and passed side by side to addTracks.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Intent extra for ACTION_EXPAND
    // Value will be whether the expanded playlist should be saved to the given filename.
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  
    // Value will be current status, i.e. reason for error.
    private static final String EXTRA_STATUS =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS";

    // Value will be the playlist id.
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID";

    // A maximum age of 0 never marks a playlist file as stale.
    private static final long MAX_AGE_NEVER = 0L;

    // One day.
    private static final long MAX_AGE_DEFAULT_MILLISECS = 86400000L;
       

    /**
     * Static, so it outlives one service instance and is shared with callers of
     * getCurrentPlaylist. A successful load and a successful expand both replace it before their
     * broadcast goes out.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because it is written on the worker thread and read in onDestroy on the main
     * thread. broadcastError copies its name into the error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand. Nothing in this class resets it to false, so
     * every later request on this instance sees it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader from the latest load or save, so that a cancel can set its cancelMode while
     * it runs.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate, which the framework runs before any intent is handled, so every
     * broadcast helper can use it.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1586390687_0795e2de7d_PlaylistManager() {
        super("Audioplayer_1586390687_0795e2de7d_PlaylistManager");
    }

    /*
     * Creates an intent to be used with startService to load a playlist from disk.
     * Upon loading, the service will broadcast ACTION_PLAYLIST_LOADED with a filename.
     */
    static Intent createLoadIntent(Context context, String filename) {  	
    	
        // The intent names this class explicitly, and MAX_AGE_NEVER turns off the freshness check
        // in loadPlaylist. An intent built without the extra falls back to the one-day default
        // instead.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1586390687_0795e2de7d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_NEVER);
        return intent;
    }


    /**
     * Opens the file, checks its age and reads it. The method returns null for a stale, missing,
     * failed or cancelled file, and the reason is left in status for the NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
    Playlist playlistLoaded = null;        
        if (null != (playlistFile = new Playlist.PlaylistLoader())) {
            try {
                // The time is taken before open, so the age is measured from the start of the
                // request rather than from after the open finishes.
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if (!playlistFile.isCancelled() &&
                     !playlistFile.hasFailed()) {
                    long dt = now - playlistFile.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 1000 ms before now, dt is 1000
                    // and the file is read. A future timestamp gives a negative dt and is STALE,
                    // unless maxAge is 0 or below, which accepts any age.
                    if (maxAgeMilliSeconds <= 0 || (dt >= 0 && dt <= maxAgeMilliSeconds)) {
                        playlistLoaded = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The playlist is still returned when cancelled, but AudioService is not
                        // told about it; onHandleIntent then reports the cancel.
                        if (!cancelled)
                            AudioService.onPlaylistLoaded(playlistLoaded);
                      
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(playlistFile.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlistLoaded;
    }
    
    
    
    
    
    /**
     * Reads the status last written by setStatus from any service or activity context. Without a
     * stored value it returns UNKNOWN. A stored string that is not a PlaylistStatus name makes
     * valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus statusLoaded = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences(
                        getActionPrefix().substring(0,
                                getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains("STATUS")) {
            statusLoaded = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return statusLoaded;
    }


    /**
     * Static initializers call this to build the action strings, so it must not depend on instance
     * state. Changing it renames every action and the preferences file too.
     */
    public static String getActionPrefix() {
        return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390687_0795e2de7d.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Every status change goes through here, so the field and the persisted copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(
                        getActionPrefix().substring(0,
                                getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (null != prefsEdit) {
                prefsEdit.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after this returns already
                // sees the new value.
                prefsEdit.commit();
            }
        }
    }
               

    /**
     * Returns null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the next two helpers read the persisted status, not a field, so they work without a
     * reference to a running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * During a save the loader is left running so the file is written out completely. A load is
     * cancelled, and a running or pending expansion is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // Cancel right away if the playlist is being loaded.
            if (null != playlistFile) {
                if (playlistFile.isLoading() || playlistFile.isSaving()) {
                    playlistFile.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
                }
            }
        }
        // Cancel right away if the playlist is being expanded.
        if (null != expander && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The framework can hand this method a null intent, and it is skipped.
        if (null == intent)
            return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    MAX_AGE_DEFAULT_MILLISECS);
            // A null or empty filename fails at once with ERROR_LOADING, before any file is
            // opened.
            if ((filename == null) || (filename.equals(""))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlistLoaded = loadPlaylist(filename, maxAgeMilliSeconds);
            // Any cancel flag set during the load turns the result into CANCELLED_LOADING, even if
            // a playlist was read.
            if ((!cancelled) &&
                ((null == playlistFile) || (!playlistFile.isCancelled())) &&
                ((null == expander) || (!expander.isCancelled()))) {
                // The NOT_LOADED broadcast carries the status loadPlaylist left, such as STALE or
                // NOT_FOUND, so receivers can tell why.
                if (playlistLoaded == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);                   
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                } else if (null != playlistLoaded) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is set before the broadcast so a receiver can fetch it
                    // through getCurrentPlaylist.
                    Audioplayer_1586390687_0795e2de7d_PlaylistManager.setCurrentPlaylist(playlistLoaded);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistLoaded.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the current static playlist. Without one, it fails with
            // ERROR_EXPANDING and sends no playlist id.
            final Playlist playlistUnexpanded = Audioplayer_1586390687_0795e2de7d_PlaylistManager.getCurrentPlaylist();
            if (playlistUnexpanded == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlistUnexpanded.id;
            // A missing resource-id extra reads as 0, and the value is passed to getStringArray
            // unchanged.
            int filesList = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesList = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsList = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesList = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, since "".equals(null) is false. A save can
            // therefore be requested with no name, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            Playlist playlistExpanded = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistUnexpanded.id);
                return;
            } else if (playlistUnexpanded != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Held in a field so onDestroy or a cancel intent can stop it while addTracks
                    // runs. The copied author, description, artwork and category carry the
                    // unexpanded playlist's metadata over to the result.
                    expander =
                            new Playlist.PlaylistExpander(playlistUnexpanded.id,
                                    playlistUnexpanded.name);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesList);
                        String[] titles = resources.getStringArray(titlesList);
                        String[] descriptions = resources.getStringArray(descriptionsList);
                        String[] types = resources.getStringArray(trackTypesList);
                        expander.author = playlistUnexpanded.author;
                        expander.description = playlistUnexpanded.description;
                        expander.artwork = playlistUnexpanded.artwork;
                        expander.category = playlistUnexpanded.category;
                        playlistExpanded = expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // A cancel that arrived during expansion discards the result, and the original id goes
            // into the error broadcast.
            if (null != expander &&
                expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (null != playlistExpanded) {
                // EXPANDED is recorded before AudioService is told, and the static playlist is
                // replaced before the broadcast. The save comes last, so a save failure never
                // undoes the expansion.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlistExpanded);
                if (null != playlistExpanded) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1586390687_0795e2de7d_PlaylistManager.setCurrentPlaylist(playlistExpanded);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                if (saveAfterExpanding) {
                    savePlaylist(playlistExpanded, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current. If none exists, savePlaylist reports
            // ERROR_SAVING.
            Playlist playlistToSave = Audioplayer_1586390687_0795e2de7d_PlaylistManager.getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * Writes the playlist through a new loader and broadcasts PLAYLIST_SAVED on success, or an
     * error carrying the filename on a bad argument or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Setting SAVING before the write means onDestroy leaves this loader running.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistLoader(playlist);
        if (playlistFile == null) {
        } else {
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The error broadcast always carries the current status name as its reason. The filename and
     * playlist id are added only when they are known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1586390687_0795e2de7d_PlaylistManager.ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy. The cancel intent is still queued by super and later reaches
     * onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The queued cancel intent is still delivered to onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
