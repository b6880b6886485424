/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step writes a PlaylistStatus both to a field
 * and to private shared preferences, so the static helpers can report the latest state to any
 * context without binding to the service. A loaded or expanded playlist becomes the static current
 * playlist, and EXPAND and SAVE requests then work on it. A CANCEL intent is acted on as soon as
 * it arrives: it flags the service and the live loader or expander, and the worker checks these
 * flags before reporting.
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

public class Audioplayer_1586390683_50c7e957e4_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. This class sets it after a successful load or
     * expansion, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Loader and expander are written on the worker thread but read by onStartCommand and
     * onDestroy on the main thread; volatile makes those reads see the latest object.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a CANCEL intent. After that, later LOAD and EXPAND requests on
     * this instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored string that is not an enum
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Ends with a dot, so appending "broadcast.ERROR" and similar gives the full broadcast action
     * names.
     */
    public static String getPrefix() {
        return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.";
    }

    public Audioplayer_1586390683_50c7e957e4_PlaylistManager() {
        super("Audioplayer_1586390683_50c7e957e4_PlaylistManager");
    }

    /**
     * Runs on the main thread before the intent is queued. A CANCEL can therefore stop work the
     * worker thread is doing now, instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued as usual; onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is recorded in the status, destroying the service leaves the loader's
        // cancel mode untouched, so a running save is not cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded through this
     * intent is never rejected for its age.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390683_50c7e957e4_PlaylistManager.class);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The three checks read the persisted status, so they reflect the most recent setStatus call
     * even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Every branch sets a status first, then ends with exactly one broadcast: loaded, not loaded,
     * expanded, saved or error.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
                // An absent extra defaults to 86400000 ms. For example, a file stamped 90000000 ms
                // ago then counts as STALE.
                long maxAgeMillis = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // The error broadcast carries the filename extra only when it is non-null; an
                // empty string is still included.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from any source wins. The CANCELLED_LOADING status below overwrites
                // whatever loadPlaylist set, even if a playlist was read.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before broadcasting, so receivers that
                        // call getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                        return;
                    }
                    // A null playlist here means loadPlaylist set STALE, NOT_FOUND, ERROR_LOADING
                    // or CANCELLED_LOADING. That status travels in the STATUS extra.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
                    broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
                    this.broadcaster.sendBroadcast(broadcastIntent);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion works on the current playlist, so it needs an earlier successful LOAD
                // or EXPAND; without one it falls through to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = getCurrentPlaylist();
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    // An absent resource id extra gives 0. Resources.getStringArray rejects 0 with
                    // Resources.NotFoundException, which nothing here catches.
                    int filesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check, so savePlaylist later rejects it with
                    // ERROR_SAVING after the expansion has already been broadcast.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Resources resources = this.cancelled ? null : playlistToExpand != null ? getResources() : null;
                    Playlist playlist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        playlist = null;
                        return;
                    } else if (playlistToExpand != null) {
                        playlist = null;
                        if (resources != null) {
                            // The expander is kept in the field so CANCEL and onDestroy can stop
                            // it. It takes the source playlist's id, name and metadata, then gets
                            // tracks from the four resource arrays.
                            this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.author = playlistToExpand.author;
                                this.expander.description = playlistToExpand.description;
                                this.expander.artwork = playlistToExpand.artwork;
                                this.expander.category = playlistToExpand.category;
                                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    // Results split three ways: cancelled expander, CANCELLED_EXPANDING; null
                    // result, ERROR_EXPANDING; otherwise EXPANDED, followed by the optional save.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told before the broadcast and before the current
                            // playlist is replaced.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Saving moves the status on to SAVING and then to SAVED or
                            // ERROR_SAVING, so EXPANDED does not stay as the stored status.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // With no current playlist, the error broadcast carries neither a filename nor a
                // playlist id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.SAVE".equals(action)) {
                // The cancelled flag is not checked here, so a SAVE still runs after a CANCEL on
                // this instance.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
            } else {
                "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails before any loader is created. On success
     * the status ends as SAVED and a PLAYLIST_SAVED broadcast follows.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again here because the EXPAND path reaches this method without passing the SAVE
        // branch.
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so that onDestroy's status check and a CANCEL intent apply to this
        // save.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when the file opens, is neither cancelled nor failed, and is fresh
     * enough. Every other path returns null with a status that explains why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The time is taken before open, so the age is measured from the start of the
                // request and does not include the time spent opening.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long ageMillis = currentTimeMillis - this.loader.timestamp;
                    // With a positive max age, a file older than it or dated in the future is stale
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // Status becomes FRESH even if the service was cancelled meanwhile;
                    // onHandleIntent then replaces it with CANCELLED_LOADING.
                    playlist = this.loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is not told about a playlist loaded after a CANCEL arrived.
                    if (!this.cancelled)
                        AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The field feeds the STATUS extra of broadcasts. The preference copy serves readStatus and
     * the static helpers.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatusPref("STATUS", playlistStatus);
    }

    /**
     * Both extras are optional, so receivers must handle an ERROR broadcast that has only a
     * STATUS.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }

    private void putStatusPref(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so readStatus called right
                // after the broadcast already sees the new status.
                editor.commit();
            }
        }
    }
}
