/*
 * Intent service that loads, expands and saves a playlist on its worker thread, one intent at a
 * time, keeping the result in a static field that all callers share. onHandleIntent dispatches
 * LOAD, EXPAND and SAVE; each step records a PlaylistStatus in private SharedPreferences through
 * setStatus, so other components can poll it with the static getStatus helpers, and each outcome
 * goes out as a local broadcast. EXPAND and SAVE work on whatever playlist a prior LOAD, EXPAND or
 * setCurrentPlaylist left in currentPlaylist. CANCEL is caught in onStartCommand on the main
 * thread, which flags the running loader and expander and stops the service.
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

public class Audioplayer_1586390686_0489487c35_PlaylistManager extends IntentService
{
  private LocalBroadcastManager broadcastManager;
  /**
   * Replaced after a successful load or expansion, and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand writes cancel requests on the main thread while onHandleIntent
   * reads these fields on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent; it is checked inside loadPlaylist and again after it returns, so a
   * load that finished reading is still reported as CANCELLED_LOADING.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the last value persisted by setStatus; broadcasts read it to tell receivers why an
   * operation ended.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Builds a LOAD intent whose max age is 0, which loadPlaylist treats as no age limit, so the
   * 24-hour default in onHandleIntent applies only when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390686_0489487c35_PlaylistManager.class);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  /**
   * Opens the file with a fresh loader, checks its stored timestamp against maxAgeMillis and reads
   * the playlist only when it is young enough; returns null when stale, cancelled, failed or not
   * found, leaving the reason in status.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;

    this.loader = new Playlist.PlaylistLoader();

    if (this.loader != null)
    {
      try
      {
        long now = System.currentTimeMillis();
        this.loader.open(this, fileName);

        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Example: now 10,000 and timestamp 4,000 give age 6,000, accepted when maxAgeMillis is
          // 0 or at least 6,000; a timestamp after now gives a negative age, rejected unless the
          // limit is non-positive.
          long age = now - this.loader.timestamp;

          // A non-positive maximum age accepts a playlist of any age
          if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
          {
            // AudioService is told only when no cancel has arrived, yet the playlist is still
            // returned, and onHandleIntent then reports the load as cancelled.
            playlist = this.loader.read(this);

            setStatus(PlaylistStatus.FRESH);
            if (!this.cancelled)
              AudioService.onPlaylistLoaded(playlist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);

            return null;
          }
        }
        else
        {
          // A loader that neither threw nor succeeded is reported as cancelled or failed depending
          // on its own cancel state.
          setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // A missing file gets its own status, separate from a read error, and it reaches receivers
        // in the STATUS extra of PLAYLIST_NOT_LOADED.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return null;
  }

  /**
   * Reads the status persisted by setStatus through any context, so it needs no running service
   * instance; it returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager", Context.MODE_PRIVATE);

    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS")))
    {
      String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      // valueOf throws IllegalArgumentException if the stored name matches no constant.
      playlistStatus = PlaylistStatus.valueOf(statusName);
    }

    return playlistStatus;
  }

  public static String getPrefsName() {
    return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.";
  }

  /**
   * Seeds the shared playlist that a later EXPAND or SAVE intent works on.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty name fails at once with ERROR_SAVING and an ERROR
   * broadcast; otherwise status moves to SAVING, then to SAVED with a PLAYLIST_SAVED broadcast, or
   * to ERROR_SAVING with an ERROR broadcast if the write throws.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(fileName, null);

      return;
    }

    setStatus(PlaylistStatus.SAVING);

    // Storing the save loader in the shared field lets onDestroy see it; onDestroy leaves it
    // running while status is SAVING.
    this.loader = new Playlist.PlaylistLoader(playlist);

    if (this.loader == null)
    {
      return;
    }

    try
    {
      this.loader.save(this, fileName);

      setStatus(PlaylistStatus.SAVED);

      broadcastPlaylistSaved(fileName);
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();

      setStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(fileName, null);
    }
  }

  /**
   * Keeps the in-memory status and the persisted copy in step; every status change in this class
   * passes through here, so the static query helpers see each step.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;

    putStatus("STATUS", this.status);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);

    this.broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager", Context.MODE_PRIVATE);

    if (sharedPreferences == null) return;

    SharedPreferences.Editor editor = sharedPreferences.edit();

    if (editor == null) return;

    editor.putString(key, playlistStatus.name());
    // commit writes synchronously, so the new status is stored before the caller goes on to send
    // its broadcast, and a receiver calling getStatus sees it.
    editor.commit();
  }

  /**
   * Sends the ERROR broadcast with the current status name; the file name and playlist id extras
   * are added only when non-null, so receivers must handle their absence.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Callers set the failing status before calling, since it is read here.
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());

    if (fileName != null)
    {
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
    }

    if (playlistId != null)
    {
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * Reads the persisted status, so it reflects the last step recorded by any instance rather than
   * this object's field.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);

    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);

    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  public Audioplayer_1586390686_0489487c35_PlaylistManager() {
    super("Audioplayer_1586390686_0489487c35_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * On shutdown a running load is flagged to cancel, but a save is not cancelled while status is
   * SAVING.
   */
  @Override
  public void onDestroy()
  {
    if ((this.status != PlaylistStatus.SAVING) && 
      (this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving()))) {
      this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
    }

    // The expander is cancelled only if it is still running or pending.
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
    {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time; null intents and unknown actions do nothing,
   * and the CANCEL branch is empty because cancelling happens in onStartCommand.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is recorded before the file name is checked, so isLoadingOrExpanding is true for
        // the whole attempt.
        setStatus(PlaylistStatus.LOADING);

        String fileName = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
        // Defaults to 86,400,000 ms, which is 24 hours, when the extra is missing.
        long maxAgeMillis = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);

          broadcastError(fileName, null);

          return;
        }

        Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);

        // Cancel flags are checked after loading returns, so a cancel that arrived during reading
        // wins over a successful result and no PLAYLIST_LOADED is sent.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);

          broadcastError(fileName, null);

          return;
        }

        // Null here means stale, missing or failed; status says which, and it goes out in the
        // STATUS extra.
        if (loadedPlaylist == null)
        {
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          notLoadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);

          this.broadcastManager.sendBroadcast(notLoadedIntent);

          return;
        }

        if (loadedPlaylist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

          // The shared playlist is replaced before the broadcast is sent, so receivers that call
          // getCurrentPlaylist see the new one.
          currentPlaylist = loadedPlaylist;

          loadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);

          this.broadcastManager.sendBroadcast(loadedIntent);
        }

      }
      else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        // Expansion works on whatever playlist is current; without one it fails with
        // ERROR_EXPANDING and an ERROR broadcast with neither extra.
        Playlist playlist = currentPlaylist;

        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);

          return;
        }

        String playlistId = playlist.id;
        // Each resource id defaults to 0; getStringArray throws Resources.NotFoundException for an
        // id that names no array, and this method does not catch it.
        int filesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");

        // Saving afterwards needs both the flag and a file name that is not empty; a null name
        // passes this check and savePlaylist then rejects it with ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

        Playlist expandedPlaylist = null;

        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);

          broadcastError(null, playlist.id);

          return;
        }
        else if (playlist != null)
        {
          Resources resources = getResources();

          if (resources != null)
          {
            // The new expander takes the source playlist's id, name, description, author, category
            // and artwork, then appends tracks from the four string arrays before building.
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

            if (this.expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);

              this.expander.description = playlist.description;
              this.expander.author = playlist.author;
              this.expander.category = playlist.category;
              this.expander.artwork = playlist.artwork;
              expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
            }

          }

        }

        // A cancel received while tracks were added or built discards the result.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);

          return;
        }

        if (expandedPlaylist != null)
        {
          // Order: EXPANDED is recorded and AudioService told before currentPlaylist is replaced
          // and PLAYLIST_EXPANDED sent; an optional save follows and moves status on to SAVED or
          // ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);

          AudioService.onPlaylistExpanded(expandedPlaylist);

          if (expandedPlaylist != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = expandedPlaylist;

            expandedIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
          }

          if (saveAfterExpanding)
            savePlaylist(expandedPlaylist, fileName);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);

          broadcastError(null, playlistId);
        }

      }
      else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves the current shared playlist; savePlaylist replaces SAVING with ERROR_SAVING if
        // there is no playlist or file name.
        setStatus(PlaylistStatus.SAVING);

        Playlist playlistToSave = currentPlaylist;
        String fileName = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");

        savePlaylist(playlistToSave, fileName);
      }
      else if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  /**
   * Runs on the main thread for each start, before the intent is queued for the worker; a CANCEL
   * intent sets the flags the worker checks and stops the service, and is then passed to the
   * superclass like any other intent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_0489487c35.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;

      if (this.loader != null)
      {
        // This is the same cancel signal onDestroy gives a running loader.
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
      }

      if (this.expander != null)
      {
        this.expander.cancel();
      }

      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
