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
      String str1 = paramIntent.getAction();
      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD".equals(str1)) {
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
        long l = paramIntent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist localPlaylist1;
        if ((str2 == null) || ("".equals(str2))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str2, null);
          return;
        }

        localPlaylist1 = loadPlaylist(str2, l);
        if ((this.cancelled) || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
	  setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        if (localPlaylist1 != null) {
          if (localPlaylist1 != null) {
            Intent localIntent2 = new Intent();
            localIntent2.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = localPlaylist1;
            localIntent2.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", str2);
            localIntent2.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
            this.broadcaster.sendBroadcast(localIntent2);
          }
          return;
        }
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent1.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        localIntent1.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", str2);
        this.broadcaster.sendBroadcast(localIntent1);
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.EXPAND".equals(str1)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist1 = currentPlaylist;
        if (localPlaylist1 != null) {
	  String str2 = localPlaylist1.id;
          int i = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String str3 = paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
          boolean bool = !"".equals(str3);
          Playlist localPlaylist2 = null;
          Resources localResources;
          if (bool)
            bool = paramIntent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          if (cancelled)
          {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, localPlaylist1.id);
	    return;
	  } else {
            if ((localPlaylist1 != null) && (((localResources = getResources()) != null))) {
              this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
              if (this.expander != null) {
                String[] stringArray1 = localResources.getStringArray(i);
                String[] stringArray2 = localResources.getStringArray(j);
                String[] stringArray3 = localResources.getStringArray(k);
                String[] stringArray4 = localResources.getStringArray(m);
                this.expander.author = localPlaylist1.author;
                this.expander.description = localPlaylist1.description;
                this.expander.artwork = localPlaylist1.artwork;
                this.expander.category = localPlaylist1.category;
                localPlaylist2 = this.expander.addTracks(stringArray1, stringArray2, stringArray3, stringArray4).build();
              }
	    }
	  }
          if ((this.expander != null) && (this.expander.isCancelled())) {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, str2);
	    return;
	  }
          if (localPlaylist2 != null) {
	    setStatus(PlaylistStatus.EXPANDED);
	    AudioService.onPlaylistExpanded(localPlaylist2);
	    if (localPlaylist2 != null) {
              Intent localIntent = new Intent();
              localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = localPlaylist2;
              localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
              this.broadcaster.sendBroadcast(localIntent);
            }
            if (bool){
	      savePlaylist(localPlaylist2, str3);
	      return;
            }
          } else {
	    setStatus(PlaylistStatus.ERROR_EXPANDING);
	    broadcastError(null, str2);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, null);
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.SAVE".equals(str1)){
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.CANCEL".equals(str1));
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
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
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }

  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private Playlist loadPlaylist(String paramString, long paramLong) {
    Playlist localPlaylist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null){
      try {
	long l = System.currentTimeMillis();
	this.loader.open(this, paramString);
	if ((!loader.isCancelled()) && (!loader.hasFailed())) {
	  long age = l - this.loader.timestamp;
	  // A positive max age rejects playlists that are too old or dated in the future
	  if ((paramLong > 0L) && ((age < 0L) || (age > paramLong))) {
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

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", paramString);
    this.broadcaster.sendBroadcast(localIntent);
  }

  private void broadcastError(String paramString1, String paramString2) {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this.broadcaster.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }

  static Intent createLoadIntent(Context paramContext, String paramString) {
    Intent localIntent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1586390685_d54fc05f12_PlaylistManager.class);
    localIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", paramString);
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
