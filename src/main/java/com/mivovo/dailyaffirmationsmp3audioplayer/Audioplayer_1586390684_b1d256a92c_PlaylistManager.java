/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * choosing the work by each intent's action. Results go out as local broadcasts (loaded, not
 * loaded, expanded, saved, error). A successful load or expand is also passed into AudioService.
 * The working playlist lives in a static field shared across requests. Each status change is
 * written both to a volatile field and to SharedPreferences, which is where the static status
 * helpers read it. A CANCEL intent is acted on in onStartCommand, while onHandleIntent checks the
 * cancel flags after its work returns.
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

public class Audioplayer_1586390684_b1d256a92c_PlaylistManager extends IntentService
{
  /**
   * Name of the preferences file that holds the persisted status under the key STATUS. getStatus
   * reads the same file.
   */
  private static final String PREFS_KEY = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager";
  /**
   * Static, so it outlives a single request. A successful load or expand sets it, EXPAND and SAVE
   * read it, and setCurrentPlaylist can replace it.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   * Nothing resets it to false on this instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * The latest expander and loader are kept so that a CANCEL intent and onDestroy can stop the
   * work in progress.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1586390684_b1d256a92c_PlaylistManager()
  {
    super("Audioplayer_1586390684_b1d256a92c_PlaylistManager");
  }

  /**
   * Returns null for a stale file, a missing file, a failed or cancelled open, or an I/O error.
   * The caller tells these apart only by the status this method leaves behind.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMS)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader == null)
      return playlist;
    PlaylistStatus errorStatus;
    try
    {
      // The clock is read before opening, so the age is measured from when the load began.
      long timeNow = System.currentTimeMillis();
      this.loader.open(this, filename);
      if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
      {
        // Example: with maxAgeMS 86400000 (one day) and a file timestamp 90000000 ms old, the age
        // exceeds the limit and the result is STALE. A max age of 0 skips the check.
        long playlistAgeMS = timeNow - this.loader.timestamp;
        // A positive max age rejects playlists saved too long ago or with a future timestamp
        if ((maxAgeMS > 0L) && ((playlistAgeMS < 0L) || (playlistAgeMS > maxAgeMS)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = this.loader.read(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is told only when no CANCEL has arrived. The playlist is returned either
        // way, and onHandleIntent then discards it.
        if (!this.cancelled)
          AudioService.onPlaylistLoaded(playlist);
      }
      else
        setStatus(this.loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      // A missing file gets its own status, so PLAYLIST_NOT_LOADED receivers can tell it apart
      // from other I/O errors through the STATUS extra.
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(errorStatus);
    return playlist;
  }

  /**
   * Builds a LOAD request whose max age is 0, which turns off the staleness check. Without that
   * extra, onHandleIntent falls back to one day.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390684_b1d256a92c_PlaylistManager.class);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * The LOAD, EXPAND, SAVE and CANCEL actions and the broadcast actions of this service all start
   * with this prefix.
   */
  public static String getActionPrefix()
  {
    return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Saves only when there is a non-null playlist and a non-empty filename. Any other input, or an
   * IOException during the save, ends as ERROR_SAVING plus an ERROR broadcast carrying the
   * filename.
   */
  private void savePlaylist(Playlist playlistObj, String filename)
  {
    if ((playlistObj != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The loader is replaced with one that wraps this playlist, so a CANCEL intent reaches the
      // save. onDestroy leaves a loader alone while the status is SAVING.
      this.loader = new Playlist.PlaylistLoader(playlistObj);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // Returning here keeps a successful save from falling through to the error status and
        // broadcast.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Keeps the in-memory status and the persisted status in step. Other components see only the
   * persisted copy, through getStatus.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus statusObj)
  {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, statusObj.name());
        // commit writes synchronously, so the new status is stored before the caller moves on to
        // its next step or broadcast.
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra is read from the current status, so callers set the failure status first.
   * Filename and playlist id are added only when they are not null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Returns UNKNOWN when the preferences file or the STATUS key is missing. Otherwise it returns
   * whatever the last setStatus stored, even if that service instance has since stopped.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus currentStatus = getStatus(context);
    if ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING))
      return true;
    return false;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus currentStatus = getStatus(context);
    if ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING))
      return true;
    return false;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While the status is SAVING the loader is left alone, so a save can finish. In any other
    // status, a loader that is loading or saving is told to cancel, and a running or pending
    // expander is cancelled.
    if (this.status != PlaylistStatus.SAVING)
      if ((this.loader != null) && ((this.loader.isLoading()) || (this.loader.isSaving())))
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time, and chooses LOAD, EXPAND or SAVE by the
   * action. A null intent or an unknown action does nothing.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    String action;
    if (intent == null)
      return;
    action = intent.getAction();
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored before the filename is checked, so isLoadingOrExpanding reports true as
      // soon as the request is taken up.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
      // Defaults to one day (86400000 ms) when the intent has no max-age extra.
      long maxAgeMS = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMS);
      // Checked after the load, so a CANCEL that arrived mid-load, or a cancelled expander left
      // from an earlier request, turns the outcome into CANCELLED_LOADING even when a playlist was
      // read.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.broadcast.PLAYLIST_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The loaded playlist becomes the shared current playlist that a later EXPAND or SAVE
        // works on.
        currentPlaylist = playlist;
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(broadcastIntent);
      }
      else
      {
        // PLAYLIST_NOT_LOADED carries the status that loadPlaylist left, such as STALE, NOT_FOUND,
        // ERROR_LOADING or CANCELLED_LOADING.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
      }
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      int expansionFilesResId = 0;
      // Expanding works on the current playlist from an earlier load or setCurrentPlaylist.
      // Without one, it fails at once with ERROR_EXPANDING.
      Playlist playlistToExpand = currentPlaylist;
      if (playlistToExpand == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlistToExpand.id;
      Playlist expandedPlaylist = null;
      // Four resource ids pick the string arrays of files, titles, descriptions and track types.
      // Each defaults to 0 when its extra is missing.
      expansionFilesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String afterExpandFilename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
      // A save needs the flag and a filename that is not the empty string. A null filename passes
      // this test, and savePlaylist then rejects it as ERROR_SAVING.
      boolean saveAfterExpanding = (!("".equals(afterExpandFilename))) && (intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistToExpand.id);
        return;
      }
      else if (playlistToExpand != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The new expander takes the current playlist's id and name, then its author,
          // description, artwork and category. The tracks from the four arrays are added, and
          // build returns a new playlist.
          this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(expansionFilesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.expander.author = playlistToExpand.author;
            this.expander.description = playlistToExpand.description;
            this.expander.artwork = playlistToExpand.artwork;
            this.expander.category = playlistToExpand.category;
            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A CANCEL that came in during addTracks or build leaves the expander cancelled, so the
      // built playlist is dropped here.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        // On success AudioService is told first. Then the expanded playlist replaces the shared
        // current one, and PLAYLIST_EXPANDED is sent before any save.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expandedPlaylist;
          broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        }
        if (saveAfterExpanding)
        {
          // The save runs inside this same request, which moves the status on from EXPANDED to
          // SAVED or ERROR_SAVING.
          savePlaylist(expandedPlaylist, afterExpandFilename);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.SAVE".equals(action))
    {
      // SAVE writes whichever playlist is current when the request is handled, whether it came
      // from the last load, the last expand or setCurrentPlaylist.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for the worker. This is
   * what lets a CANCEL reach work already running in onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_b1d256a92c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
      if (this.expander != null)
        this.expander.cancel();
      // stopSelf asks for the service to stop, which leads to onDestroy's cleanup. The CANCEL
      // intent itself still goes to the superclass and is queued.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
