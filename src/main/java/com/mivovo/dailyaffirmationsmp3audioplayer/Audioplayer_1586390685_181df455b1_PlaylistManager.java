/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work from the intent action and reporting each outcome as a local broadcast. Cancel
 * requests are caught in onStartCommand on the main thread, which sets volatile flags and cancel
 * modes that the worker checks at fixed points. Each status change is written both to a field and
 * to a private preferences file, so the static status helpers need no service instance. The last
 * loaded or expanded playlist sits in a static field that EXPAND builds on and SAVE writes out.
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

public class Audioplayer_1586390685_181df455b1_PlaylistManager
  extends IntentService
{
  /**
   * Shared by every instance and by setCurrentPlaylist. A successful LOAD or EXPAND replaces it,
   * and EXPAND and SAVE read it. It is held only in memory, so it is null until something in this
   * process sets it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Written from onStartCommand on the main thread and read on the worker thread, hence volatile.
   * Nothing in this class clears it, so later requests handled by the same instance also see it.
   */
  private volatile boolean cancelRequested;
  /**
   * Like loader, holds the most recently created worker object, so that onStartCommand and
   * onDestroy can cancel the one in progress.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Mirrors the value that setStatus last stored in preferences. Error and not-loaded broadcasts
   * send this field's name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1586390685_181df455b1_PlaylistManager()
  {
    super("Audioplayer_1586390685_181df455b1_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent with a max age of 0, so loadPlaylist accepts the saved file however old
   * it is. A LOAD intent without this extra gets the default of 86400000 ms, which is one day.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390685_181df455b1_PlaylistManager.class);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Opens the saved file, rejects it when its timestamp is too old, and otherwise reads it,
   * recording the outcome in status. Returns null on each failure path, including STALE, NOT_FOUND
   * and cancellation, and the caller tells these apart through status.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // Stored in the field before opening, so a cancel that arrives during the open can reach it.
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      try
      {
        // The time is taken before open, so time spent opening does not count toward the file's
        // age.
        long now = System.currentTimeMillis();
        loader.open(this, fileName);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // Example: with the default limit of 86400000 and a file saved 25 hours ago, age is
          // 90000000, which exceeds the limit, so status becomes STALE and null is returned. A
          // timestamp in the future gives a negative age and is also treated as stale.
          long age = now - loader.timestamp;
          // A max age of zero or less accepts a saved playlist of any age.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // Status becomes FRESH even after a cancel request. Only the AudioService notification
          // is skipped, and onHandleIntent then replaces the status with CANCELLED_LOADING.
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          if (!cancelRequested)
            AudioService.onPlaylistLoaded(playlist);
        }
        else
          setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // A missing file counts as NOT_FOUND rather than ERROR_LOADING, and no stack trace is
        // printed.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Reads the status from preferences, so any component can query it. Returns UNKNOWN when nothing
   * has been stored yet. PlaylistStatus.valueOf throws if the stored text names no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager", Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    if ((current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    if ((current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING)) {
      return true;
    }
    return false;
  }
  
  public static String getActionPrefix()
  {
    return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.";
  }
  
  /**
   * Lets other code supply the playlist that a later EXPAND or SAVE request works on.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Writes the playlist to fileName and broadcasts PLAYLIST_SAVED on success. Each of these ends
   * in ERROR_SAVING and an error broadcast carrying the file name, which may be null: a null
   * playlist, a null or empty name, or an IOException.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    // The broadcast carries the current status name so receivers can tell which operation failed
    // and how. The file name and playlist id are added only when they are non-null.
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, because every broadcast helper uses it. onCreate
    // runs before onStartCommand and onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Cancels an unfinished load or save, but leaves the loader alone while status is SAVING.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving()))) {
      loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
      long maxAgeMillis = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName != null) && (!"".equals(fileName)))
      {
        Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // Checked even when a playlist came back, so a cancel during the read wins.
        // currentPlaylist is left unchanged and only an error broadcast with CANCELLED_LOADING is
        // sent.
        if ((cancelRequested) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // currentPlaylist is updated before the broadcast is sent, so receivers that call
          // getCurrentPlaylist see the new playlist.
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        // Reached when loadPlaylist returned null without a cancel, for example after STALE or
        // NOT_FOUND. The status extra tells receivers which case occurred.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", status.name());
        notLoadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      // A missing or empty file name is an error, and no load is attempted.
      setStatus(PlaylistStatus.ERROR_LOADING);
      broadcastError(fileName, null);
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must come
      // first. Without one the request ends in ERROR_EXPANDING.
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      boolean saveAfterExpanding = false;
      int filesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
      // Saving happens only when SAVE_AFTER_EXPANDING is true and the file name is not the empty
      // string. A null name passes this test, and savePlaylist then rejects it with ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      if (cancelRequested)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // Assigned to the field before the build so that onStartCommand or onDestroy can cancel
          // it midway. The new expander takes the current playlist's id, name, description,
          // category, artwork and author.
          expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander currentExpander = expander;
            currentExpander.description = playlist.description;
            currentExpander.category = playlist.category;
            currentExpander.artwork = playlist.artwork;
            currentExpander.author = playlist.author;
            expandedPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // The cancel check comes before the result is used, so a cancelled expansion never replaces
      // currentPlaylist.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        // On success the order is: status EXPANDED, then AudioService notified, then
        // currentPlaylist replaced, then PLAYLIST_EXPANDED sent, then the optional save. The save
        // sends its own PLAYLIST_SAVED or error broadcast, and its status overwrites EXPANDED.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expandedPlaylist;
        expandedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        broadcastManager.sendBroadcast(expandedIntent);
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever currentPlaylist holds. If it is null, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand.
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread while the worker may still be busy with an earlier intent, so
    // cancellation takes effect here. The flag and the cancel calls reach the running loader or
    // expander, and stopSelf asks the service to stop.
    if ((intent != null) && ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelRequested = true;
      if (loader != null) {
        loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void saveStatusPreference(String key, PlaylistStatus value)
  {
    // Uses the same private preferences file that getStatus reads.
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_181df455b1.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes the value before returning, so a later getStatus call sees it.
        editor.commit();
      }
    }
  }
  
  /**
   * Every status change after the initial UNKNOWN goes through here, so the field and the stored
   * preference change together.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatusPreference("STATUS", newStatus);
  }
}
