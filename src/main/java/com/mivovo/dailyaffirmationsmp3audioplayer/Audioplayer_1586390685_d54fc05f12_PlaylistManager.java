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

public class Audioplayer_1586390685_d54fc05f12_PlaylistManager extends IntentService
{
  private static Playlist currentPlaylist;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcaster;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper) {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = paramContextWrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper) {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper paramContextWrapper) {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper paramContextWrapper) {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  // Prefix shared by this service's actions and broadcasts
  public static String getNamespacePrefix() {
    return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.";
  }

  public Audioplayer_1586390685_d54fc05f12_PlaylistManager() {
    super("Audioplayer_1586390685_d54fc05f12_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    if (this.status != PlaylistStatus.SAVING)
    {
      if ((this.loader != null) && (
        (this.loader.isLoading()) || (this.loader.isSaving())))
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null) {
      String action = paramIntent.getAction();
      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = paramIntent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist playlist;
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        playlist = loadPlaylist(filename, maxAgeMillis);
        if ((this.cancelled) || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
	  setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null) {
          if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
            localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcaster.sendBroadcast(localIntent);
          }
          return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(localIntent);
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand != null) {
	  String playlistId = playlistToExpand.id;
          int filesResId = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String saveFilename = paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = !"".equals(saveFilename);
          Playlist expandedPlaylist = null;
          Resources localResources;
          if (saveAfterExpanding)
            saveAfterExpanding = paramIntent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          if (cancelled)
          {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, playlistToExpand.id);
	    return;
	  } else {
            if ((playlistToExpand != null) && (((localResources = getResources()) != null))) {
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
              if (this.expander != null) {
                String[] files = localResources.getStringArray(filesResId);
                String[] titles = localResources.getStringArray(titlesResId);
                String[] descriptions = localResources.getStringArray(descriptionsResId);
                String[] trackTypes = localResources.getStringArray(trackTypesResId);
                this.expander.author = playlistToExpand.author;
                this.expander.description = playlistToExpand.description;
                this.expander.artwork = playlistToExpand.artwork;
                this.expander.category = playlistToExpand.category;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
	    }
	  }
          if ((this.expander != null) && (this.expander.isCancelled())) {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, playlistId);
	    return;
	  }
          if (expandedPlaylist != null) {
	    setStatus(PlaylistStatus.EXPANDED);
	    AudioService.onPlaylistExpanded(expandedPlaylist);
	    if (expandedPlaylist != null) {
              Intent localIntent = new Intent();
              localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcaster.sendBroadcast(localIntent);
            }
            if (saveAfterExpanding){
	      savePlaylist(expandedPlaylist, saveFilename);
	      return;
            }
          } else {
	    setStatus(PlaylistStatus.ERROR_EXPANDING);
	    broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, null);
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.SAVE".equals(action)){
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    if ((paramIntent != null) && ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.CANCEL".equals(paramIntent.getAction()))) {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }

  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist localPlaylist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null){
      try {
	long nowMillis = System.currentTimeMillis();
	this.loader.open(this, filename);
	if ((!loader.isCancelled()) && (!loader.hasFailed())) {
	  long age = nowMillis - this.loader.timestamp;
	  // A positive max age rejects playlists that are too old or dated in the future
	  if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
	    setStatus(PlaylistStatus.STALE);
	    return localPlaylist;
	  }
          localPlaylist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          if (!this.cancelled)
            AudioService.onPlaylistLoaded(localPlaylist);
	} else {
	  setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
	}
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
	return localPlaylist;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
    }
    return localPlaylist;
  }

  private void savePlaylist(Playlist playlist, String fileName) {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader != null)
      try {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(localIntent);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(localIntent);
  }

  private void saveStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putString(key, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }

  static Intent createLoadIntent(Context paramContext, String filename) {
    Intent localIntent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1586390685_d54fc05f12_PlaylistManager.class);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist) {
    currentPlaylist = paramPlaylist;
  }
}
