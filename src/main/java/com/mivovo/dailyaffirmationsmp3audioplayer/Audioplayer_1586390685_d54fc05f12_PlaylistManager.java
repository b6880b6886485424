/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A loaded or expanded playlist is kept in a static
 * field, so EXPAND and SAVE work on whatever the last LOAD, EXPAND or setCurrentPlaylist left
 * there. Each status change is written to private shared preferences, which lets the static
 * getStatus and is* helpers answer from any context. A CANCEL intent is caught in onStartCommand
 * as soon as it arrives; it sets the flag, cancels the live loader and expander, and stops the
 * service.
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

public class Audioplayer_1586390685_d54fc05f12_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance and by the static accessors; set after a successful load or expand,
   * and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread creates the loader and expander, while onStartCommand and
   * onDestroy, on the main thread, cancel them.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent and not cleared anywhere here, so later checks in this service instance
   * report cancellation.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcaster;
  /**
   * Latest status of this instance; setStatus also persists it, so other components see it through
   * getStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Reads the status persisted by saveStatus, giving UNKNOWN when the prefs or the key are
   * missing; valueOf throws if the stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as both loading and saving, so isLoading and isSaving both return true while
   * an expand runs.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  // Prefix shared by this service's actions and broadcasts
  public static String getNamespacePrefix() {
    return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.";
  }

  public Audioplayer_1586390685_d54fc05f12_PlaylistManager() {
    // The name labels the worker thread that IntentService creates.
    super("Audioplayer_1586390685_d54fc05f12_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Created once the service has a context, before any intent reaches onHandleIntent.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While status is SAVING, the loader is left alone; otherwise a loader that is loading or
    // saving is switched to CANCEL mode. The expander is cancelled whenever it is pending or
    // running.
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
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();
      // LOAD: a missing or empty filename fails at once with an ERROR broadcast; otherwise the
      // file is read, cancellation is checked, and the result is broadcast as loaded or not
      // loaded.
      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
        // The default of 86400000 ms is 24 hours and applies only when the extra is absent;
        // createLoadIntent sends 0, which turns the age check off.
        long maxAgeMillis = intent.getLongExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        Playlist playlist;
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        playlist = loadPlaylist(filename, maxAgeMillis);
        // Checked after loadPlaylist returns, so a playlist read just before a CANCEL is not
        // stored as current, and an ERROR with CANCELLED_LOADING goes out instead.
        if ((this.cancelled) || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
	  setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null) {
          if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast is sent, so receivers calling getCurrentPlaylist see the
            // new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
            broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcaster.sendBroadcast(broadcastIntent);
          }
          return;
        }
        // Reached when loadPlaylist returned null; the status it left, such as STALE or NOT_FOUND,
        // goes into the extra so receivers can tell the causes apart.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
        broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
        return;
      }

      // EXPAND builds a new playlist from the current one plus four parallel string-array
      // resources whose ids come in the extras.
      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand != null) {
	  String playlistId = playlistToExpand.id;
          int filesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String saveFilename = intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME");
          // Only an empty string turns saving off here: a null filename passes, so
          // SAVE_AFTER_EXPANDING alone decides, and savePlaylist then rejects the null name with
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(saveFilename);
          Playlist expandedPlaylist = null;
          Resources resources;
          if (saveAfterExpanding)
            saveAfterExpanding = intent.getBooleanExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // A CANCEL that arrived earlier stops the expand before any resources are read.
          if (cancelled)
          {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, playlistToExpand.id);
	    return;
	  } else {
            if ((playlistToExpand != null) && (((resources = getResources()) != null))) {
              // Kept in the field so that CANCEL or onDestroy can cancel it while addTracks and
              // build run.
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Metadata carries over from the source playlist; only the tracks come from the
                // resource arrays.
                this.expander.author = playlistToExpand.author;
                this.expander.description = playlistToExpand.description;
                this.expander.artwork = playlistToExpand.artwork;
                this.expander.category = playlistToExpand.category;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
	    }
	  }
          // Checked again after build, because a cancel may arrive while the tracks are being
          // added.
          if ((this.expander != null) && (this.expander.isCancelled())) {
	    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    broadcastError(null, playlistId);
	    return;
	  }
          if (expandedPlaylist != null) {
	    setStatus(PlaylistStatus.EXPANDED);
	    // AudioService is told first, then the current playlist is replaced and the broadcast goes
	    // out.
	    AudioService.onPlaylistExpanded(expandedPlaylist);
	    if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcaster.sendBroadcast(broadcastIntent);
            }
            // Saving runs within the same worker call, so status moves from EXPANDED to SAVING and
            // then to SAVED or ERROR_SAVING.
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
        // No current playlist exists to expand, so the ERROR broadcast carries neither a filename
        // nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, null);
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.SAVE".equals(action)){
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is current; a null playlist or a null or empty name makes
        // savePlaylist report ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME"));
        return;
      }

      if ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread as each intent arrives, so a CANCEL takes effect while earlier
    // intents are still being handled, instead of waiting its turn in the queue.
    if ((intent != null) && ("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on to super and queued; onHandleIntent takes no action for
    // it.
    return super.onStartCommand(intent, flags, startId);
  }

  private void setStatus(PlaylistStatus playlistStatus)
  {
    // The field is updated first, and the same value is then persisted; commit writes
    // synchronously, so getStatus sees it as soon as this returns.
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }

  /**
   * Opens the file, rejects it by age when maxAgeMillis is positive, then reads it; it returns
   * null on failure, with the reason left in status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null){
      try {
	long nowMillis = System.currentTimeMillis();
	this.loader.open(this, filename);
	if ((!loader.isCancelled()) && (!loader.hasFailed())) {
	  // Example: with maxAgeMillis 86400000, a timestamp 90000000 ms old gives STALE; a timestamp
	  // 1000 ms ahead of now gives age -1000, also STALE; maxAgeMillis 0 skips the check.
	  long age = nowMillis - this.loader.timestamp;
	  // A positive max age rejects playlists that are too old or dated in the future
	  if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
	    setStatus(PlaylistStatus.STALE);
	    return playlist;
	  }
          // FRESH is set only after read returns; AudioService is not notified once CANCEL has set
          // the flag, but the playlist is still returned.
          playlist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          if (!this.cancelled)
            AudioService.onPlaylistLoaded(playlist);
	} else {
	  setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
	}
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so this catch must come first to
        // yield NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
	return playlist;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
    }
    return playlist;
  }

  /**
   * Wraps the playlist in a new loader, kept in the field so a CANCEL can reach it during the
   * save, and reports the outcome as SAVED or ERROR.
   */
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
        // Status becomes SAVED before the broadcast, so receivers that check isSaving get false.
        broadcastPlaylistSaved(fileName);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * Every error broadcast carries the current status name; the filename and playlist id are added
   * only when non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * Uses the same preferences file as getStatus; if the prefs or the editor is null, the status is
   * not persisted.
   */
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * Builds an explicit LOAD intent with max age 0, so the file it names is never rejected as
   * stale.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent("com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390685_d54fc05f12.PlaylistManager.action.LOAD", null, context, Audioplayer_1586390685_d54fc05f12_PlaylistManager.class);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Lets callers give EXPAND or SAVE a playlist without a LOAD; it replaces whatever a load or
   * expand stored.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
}
