/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step writes a PlaylistStatus both to a
 * field and to private SharedPreferences, so readStatus and the is* helpers can report it from any
 * Context. A loaded or expanded playlist goes into a static slot that later EXPAND and SAVE
 * requests work on, so both need an earlier successful LOAD or EXPAND in the same process. CANCEL
 * is handled in onStartCommand on the main thread, which sets flags that the worker checks between
 * steps.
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

/**
 * A Playlist Manager Service that loads, saves, and expands Playlist data in a background thread
 */
public class Audioplayer_1586390684_219934f9d4_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read from onDestroy on the main thread; volatile makes the
     * latest write visible there. broadcastError copies it into EXTRA_STATUS, so it must be set
     * before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save; onStartCommand and onDestroy reach into it from the main
     * thread to set its cancel mode.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept after an expand finishes, so a later LOAD also treats a cancelled expander as a
     * cancelled load.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and not cleared within this class; LOAD and EXPAND check it,
     * SAVE does not.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate; every broadcast goes through it, so broadcasts stay within this app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Actions handled by onHandleIntent; CANCEL is also intercepted earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.action.CANCEL";

    /**
     * Every outgoing intent also carries CATEGORY_DEFAULT, which a receiver's IntentFilter must
     * list for the intent to match.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.broadcast.ERROR";

    /**
     * Status is stored in this private preferences file under the bare key STATUS; PREF_KEY_PREFIX
     * is only handed out through getKeyPrefix.
     */
    private static final String PREFS_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager";
    private static final String PREF_KEY_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * If an intent lacks EXTRA_MAX_AGE_IN_MILLISECS, onHandleIntent uses a one-day maximum age.
     */
    private static final String EXTRA_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_IN_MILLISECS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID";

    public Audioplayer_1586390684_219934f9d4_PlaylistManager() {
        super("Audioplayer_1586390684_219934f9d4_PlaylistManager");
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * read; for example, a file written two days ago still loads as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390684_219934f9d4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0l);
        return intent;
    }

    /**
     * Opens the file and, unless it is judged stale, reads it, recording one final status: STALE,
     * FRESH, CANCELLED_LOADING, ERROR_LOADING or NOT_FOUND. Every outcome other than FRESH returns
     * null. The playlist is returned even if a cancel arrived during reading, and onHandleIntent
     * makes that check.
     */
    private Playlist loadPlaylist(String filename, long filenameMaxAgeInMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Taken before opening, so the time spent opening does not count toward the file's
                // age.
                long millisecsNow = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Playlist data loaded and ready to read
                    //
                    long filenameAgeInMillisecs = millisecsNow - loader.timestamp;
                    // Only a positive max age enables the check. Example: a max age of 86,400,000
                    // and a file 90,000,000 ms old give STALE and no read. A negative age, from a
                    // timestamp later than now, is also stale.
                    if (filenameMaxAgeInMillisecs > 0 &&
                            (filenameAgeInMillisecs < 0 || filenameAgeInMillisecs > filenameMaxAgeInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Read Playlist data
                        //
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The service is told about the playlist only if no CANCEL has arrived.
                        if (!cancelled)
                            AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else {
                    setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e1) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e1) {
                e1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status rather than the field, so it works from any Context and any
     * instance; it gives UNKNOWN when nothing is stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getKeyPrefix() {
        return PREF_KEY_PREFIX;
    }

    /**
     * Static, so it outlives one service instance and is shared across the process; LOAD and
     * EXPAND set it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails with ERROR_SAVING. Otherwise the
     * playlist is wrapped in a fresh loader and moves through SAVING to SAVED, or ends in
     * ERROR_SAVING on an IOException. Each status is set before its broadcast because
     * broadcastError reads the field.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Held in the loader field while the status is SAVING, which onDestroy checks so that
            // it leaves this save running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field and the stored copy together; commit writes synchronously, so readStatus
     * elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field as EXTRA_STATUS, so callers set the failure status first; the
     * filename and playlist id are added only when not null.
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

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like readStatus, these read the stored status. EXPANDING counts as loading in isLoading and
     * as saving in isSaving.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader whose status is SAVING is left running so the file write can finish. A load is
        // asked to stop through its cancel mode, and an expander that is running or pending is
        // cancelled.
        if (status != PlaylistStatus.SAVING && // attempt to cancel loading a playlist, not saving playlist
                loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the default is 24 * 60 * 60 * 1000 = 86,400,000 ms,
                // one day; createLoadIntent supplies 0 instead.
                long filenameMaxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 24 * 60 * 60 * 1000);
                // A missing or empty filename fails before any loader is created, so the previous
                // loader stays untouched.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, filenameMaxAgeInMillisecs);
                    // Cancellation wins over a loaded result. The service flag, the loader, or an
                    // expander left from an earlier EXPAND can each make the outcome
                    // CANCELLED_LOADING, even when loadPlaylist returned a playlist.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting, so a receiver handling PLAYLIST_LOADED
                            // can already fetch it through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND, ERROR_LOADING, or FRESH with a null read
                        // result; EXTRA_STATUS tells receivers which one.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                // Expansion builds on the playlist left by an earlier LOAD or EXPAND; without one,
                // it fails with ERROR_EXPANDING and sends no filename or id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    Playlist playlist = null;
                    String basePlaylistId = currentPlaylist.id;
                    // All four resource ids must be supplied. The default 0 is not a valid
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off the follow-up save. A null filename does not,
                    // and savePlaylist then ends in ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL received before expansion starts stops the request here, and the
                    // error reports the base playlist id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so CANCEL or onDestroy on the
                            // main thread can cancel it mid-build. The new playlist copies the
                            // base playlist's id, name, author, description, artwork and category,
                            // then adds tracks from the four arrays.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                expander.author = currentPlaylist.author;
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.category = currentPlaylist.category;
                                Playlist newPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                playlist = newPlaylist;
                            }
                        }
                    }
                    // Checked after the build, so a cancel during addTracks or build discards the
                    // result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                    else if (playlist != null) {
                        // On success, the service is notified, the result replaces the current
                        // playlist and the EXPANDED broadcast carries its id. An optional save
                        // then moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whichever playlist the last LOAD or EXPAND stored; if there is none,
                // savePlaylist reports ERROR_SAVING. The cancelled flag is not checked here.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
