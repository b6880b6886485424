/*
 * Background IntentService that loads a playlist file, saves the current playlist, or expands it
 * with tracks from string-array resources, handling one intent at a time on its worker thread.
 * Each step records a PlaylistStatus both in a volatile field and in private shared preferences,
 * so other components can poll it through readStatus and the is-helpers. Results go out as local
 * broadcasts carrying the filename, the playlist id or the status name. The static lastPlaylist is
 * the hand-off point: save and expand read it, and a successful load or expand replaces it. Cancel
 * intents are caught in onStartCommand, before they are queued, and flag the active loader or
 * expander.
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

public class Audioplayer_1586390689_b33bc614b5_PlaylistManager extends IntentService {
    /**
     * Written by a cancel intent on the main thread and read on the worker thread, hence volatile.
     * Nothing here resets it, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every load and save so that onDestroy and a cancel intent can reach the
     * operation in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts put its name
     * into their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared across instances: the only source of the playlist that save and expand intents act
     * on.
     */
    private static Playlist lastPlaylist = null;

    static public final String KEY_STATUS = "STATUS";
    static private final String SP_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager";
    static private final String ACTION_LOAD = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.action.LOAD";
    static private final String ACTION_SAVE = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.action.SAVE";
    static private final String ACTION_EXPAND = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.action.EXPAND";
    static private final String ACTION_CANCEL = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.action.CANCEL";
    static private final String BROADCAST_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static private final String BROADCAST_NOT_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static private final String BROADCAST_SAVED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static private final String BROADCAST_SAVE_ERROR = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.broadcast.ERROR";
    static private final String BROADCAST_EXPANDED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static public final String EXTRA_STATUS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS";
    static public final String EXTRA_PLAYLIST_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID";
    static public final String EXTRA_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME";
    static public final String EXTRA_MAX_AGE_MILLISECS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static public final String EXTRA_FILES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID";
    static public final String EXTRA_TITLES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID";
    static public final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static public final String EXTRA_TRACK_TYPES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static public final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Applies only when a load intent has no max-age extra at all.
     */
    static private final long DEFAULT_MAX_AGE_MILLISECS = 24 * 3600000;  // one day in milliseconds
    private static final String KEY_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390689_b33bc614b5.PlaylistManager.";

    public Audioplayer_1586390689_b33bc614b5_PlaylistManager() {
        super("Audioplayer_1586390689_b33bc614b5_PlaylistManager");
    }


    /**
     * Builds an explicit ACTION_LOAD intent for this service; passing it to startService queues a
     * load of the given file.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1586390689_b33bc614b5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of zero disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns UNKNOWN when the key has never been written. Otherwise the stored name goes through
     * PlaylistStatus.valueOf, so it must be the exact name of an enum constant, as writeStatus
     * stores it.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        PlaylistStatus defaultResult = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = cw.getSharedPreferences(SP_FILENAME, MODE_PRIVATE);
        if ((sp != null) && sp.contains(KEY_STATUS)) {
            String statusString = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusString);
        }
        else {
            result = defaultResult;
        }

        return result;
    }


    /**
     * Updates the field and the preference together, so a status polled through readStatus and a
     * status sent in a broadcast agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(KEY_STATUS, status);
    }


    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    /**
     * Callers set here the playlist that a later save or expand intent will use, since those
     * intents carry no playlist themselves.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean result = (status == PlaylistStatus.EXPANDING);
        return result;
    }


    /**
     * EXPANDING counts as loading too, so callers wait for either job.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean result = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
        return result;
    }


    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean result = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
        return result;
    }


    /**
     * Writes list to filename through a PlaylistLoader wrapping it. A null list, or a null or
     * empty filename, ends at once with ERROR_SAVING and an error broadcast. Success gives SAVED
     * and a saved broadcast; an IOException gives ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist list, String filename) {
        if ((list == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        IOException error = null;
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so onDestroy and a cancel intent can reach this save.
        loader = new Playlist.PlaylistLoader(list);

        if (loader == null)
            return;

        try {
            loader.save(this, filename);
        }
        catch (IOException e) {
            error = e;
            e.printStackTrace();
        }

        if (error == null) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {

        // A loader still working is told to cancel unless a save is in progress, so a stopping
        // service does not cut a save short. An expander that is running or pending is always
        // cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving()))
            loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;

        if ((expander != null) && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }


    /**
     * Runs on the worker thread and sends each action's outcome as a status plus a broadcast; the
     * return after each branch keeps one intent from falling into another action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null)
            return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {

            // Set before any check so pollers see LOADING as soon as the worker takes the intent.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means one day; createLoadIntent passes 0, which turns the age check
            // off.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAge);

            // Cancellation wins over the result: even a playlist that was read is reported as
            // CANCELLED_LOADING and is never broadcast as loaded.
            if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (playlist != null) {
                // The loaded broadcast also makes this playlist lastPlaylist. A null playlist with
                // no cancel goes to the not-loaded broadcast instead, whose status extra gives the
                // reason set by loadPlaylist.
                broadcastPlaylistLoaded(playlist, filename);
            }
            else
                broadcastPlaylistNotLoaded(filename);

            return;
        }

        if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves the static playlist; the intent supplies only the filename.
            final Playlist currentPlaylist = lastPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
            return;
        }

        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist currentPlaylist = lastPlaylist;

            // Without a current playlist there is nothing to expand, so the error broadcast
            // carries neither a filename nor an id.
            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String currentPlaylistId = currentPlaylist.id;
            // All four ids default to 0 when absent, so callers must supply each of them for the
            // getStringArray calls below.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off whatever the extra says. A null filename passes
            // this test, and savePlaylist then ends with ERROR_SAVING.
            final boolean saveFlag = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            Playlist newPlaylist = null;

            // A cancel that arrived before this point stops the job before any resource is read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            }
            else if (currentPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander keeps the current playlist's id and name and copies its author,
                    // category, description and artwork, so the built playlist keeps the same
                    // identity and metadata alongside the tracks from the four arrays.
                    expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                    if (expander != null) {
                        String[] titles;
                        String[] descriptions;
                        String[] trackTypes;
                        String[] files = res.getStringArray(filesResId);
                        titles = res.getStringArray(titlesResId);
                        descriptions = res.getStringArray(descriptionsResId);
                        trackTypes = res.getStringArray(trackTypesResId);
                        expander.author = currentPlaylist.author;
                        expander.category = currentPlaylist.category;
                        expander.description = currentPlaylist.description;
                        expander.artwork = currentPlaylist.artwork;
                        newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Checked after build, so a cancel that came during addTracks or build throws away
            // newPlaylist.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylistId);
                return;
            }
            else if (newPlaylist != null) {
                // Order matters: AudioService is told first, then the broadcast replaces
                // lastPlaylist, then the optional save runs. A failed save turns EXPANDED into
                // ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(newPlaylist);
                broadcastPlaylistExpanded(newPlaylist);

                if (saveFlag)
                    savePlaylist(newPlaylist, filename);
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, currentPlaylistId);
            }

            return;
        }

        // cancelling is handled in onStartCommand
        if (ACTION_CANCEL.equals(action))
            ;
    }


    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while an earlier intent is still being handled. The cancel intent is still passed on
     * to super and queued, where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;

                if (expander != null)
                    expander.cancel();

                // Stopping leads to onDestroy, which repeats the cancel for any loader or expander
                // still running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Opens the file, checks its age and reads it only when it is fresh enough. It returns null
     * for a stale, missing, cancelled or failed file and records the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        PlaylistStatus errorStatus = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long startTime = System.currentTimeMillis();
                loader.open(this, filename);
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    // The age is measured from just before open. With maxAge 86400000, a file
                    // stamped 90000000 ms before start is STALE; a timestamp in the future gives a
                    // negative age and is STALE too.
                    final long fileAge = startTime - loader.timestamp;
                    if ((maxAge > 0) && ((fileAge < 0) || (fileAge > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Status becomes FRESH either way, but AudioService hears about the
                        // playlist only if no cancel has arrived.
                        if (!cancelled)
                            AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else
                    errorStatus = loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING;
            }
            catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is its subclass, which
                // keeps a missing file apart from a read error.
                errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            if (errorStatus != null)
                setStatus(errorStatus);
        }

        return playlist;
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Besides sending the filename and id, this is where a loaded playlist becomes lastPlaylist
     * for later save and expand intents.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            lastPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }


    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * One action serves failures and cancellations of load, save and expand alike. Receivers tell
     * them apart by the status extra; the filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVE_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        localBroadcastManager.sendBroadcast(intent);
    }


    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces lastPlaylist before the broadcast, so a receiver reading getCurrentPlaylist
            // gets the expanded playlist.
            lastPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }


    /**
     * commit writes synchronously on the calling thread, so a readStatus right after this sees the
     * new value.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(SP_FILENAME, MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
}
