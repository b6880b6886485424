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
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPrefix() {
        return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.";
    }

    public Audioplayer_1586390683_50c7e957e4_PlaylistManager() {
        super("Audioplayer_1586390683_50c7e957e4_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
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
        return super.onStartCommand(intent, i, i2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    static Intent newLoadIntent(Context context, String str) {
        Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390683_50c7e957e4_PlaylistManager.class);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", str);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
                long longExtra = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                    return;
                }
                Playlist loadPlaylist = loadPlaylist(stringExtra, longExtra);
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (loadPlaylist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(loadPlaylist);
                        intent2.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", stringExtra);
                        intent2.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                        this.broadcaster.sendBroadcast(intent2);
                        return;
                    }
                    Intent intent3 = new Intent();
                    intent3.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory(Intent.CATEGORY_DEFAULT);
                    intent3.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
                    intent3.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", stringExtra);
                    this.broadcaster.sendBroadcast(intent3);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(stringExtra, null);
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist2 = getCurrentPlaylist();
                if (currentPlaylist2 != null) {
                    String str = currentPlaylist2.id;
                    int intExtra = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
                    int intExtra2 = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int intExtra3 = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int intExtra4 = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String stringExtra2 = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
                    boolean z = !"".equals(stringExtra2) && intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Resources resources = this.cancelled ? null : currentPlaylist2 != null ? getResources() : null;
                    Playlist playlist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist2.id);
                        playlist = null;
                        return;
                    } else if (currentPlaylist2 != null) {
                        playlist = null;
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist2.id, currentPlaylist2.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(intExtra);
                                String[] titles = resources.getStringArray(intExtra2);
                                String[] descriptions = resources.getStringArray(intExtra3);
                                String[] trackTypes = resources.getStringArray(intExtra4);
                                this.expander.author = currentPlaylist2.author;
                                this.expander.description = currentPlaylist2.description;
                                this.expander.artwork = currentPlaylist2.artwork;
                                this.expander.category = currentPlaylist2.category;
                                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        }
                    }
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent intent4 = new Intent();
                                intent4.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                intent4.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                intent4.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcaster.sendBroadcast(intent4);
                            }
                            if (z) {
                                savePlaylist(playlist, stringExtra2);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, str);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, str);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager.action.SAVE".equals(action)) {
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

    private void savePlaylist(Playlist playlist, String str) {
        if (playlist == null || str == null || "".equals(str)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, str);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(str);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, null);
        }
    }

    private Playlist loadPlaylist(String str, long j) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, str);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long j2 = currentTimeMillis - this.loader.timestamp;
                    // With a positive max age, a file older than it or dated in the future is stale
                    if (j > 0 && (j2 < 0 || j2 > j)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    if (!this.cancelled)
                        AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatusPref("STATUS", playlistStatus);
    }

    private void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction(getPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        if (str != null) {
            intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", str);
        }
        if (str2 != null) {
            intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", str2);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String str) {
        Intent intent = new Intent();
        intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", str);
        this.broadcaster.sendBroadcast(intent);
    }

    private void putStatusPref(String str, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390683_50c7e957e4.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(str, playlistStatus.name());
                edit.commit();
            }
        }
    }
}
