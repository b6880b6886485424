/*
 * IntentService that loads, expands and saves a playlist on its worker thread, sharing the result
 * through a static playlist and reporting each outcome by local broadcast. Every step sets a
 * status that is kept in a field and written to SharedPreferences, so static helpers such as
 * isLoading can read it from any context. LOAD reads a file and hands it to AudioService; EXPAND
 * rebuilds the shared playlist from four string-array resources and can then save it; SAVE writes
 * the shared playlist. CANCEL is caught in onStartCommand on the main thread, which sets a flag
 * and cancels the current loader or expander that later steps check.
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

public class Audioplayer_1586390688_0eebdb33c5_PlaylistManager extends IntentService {
  /**
   * Each action string is this prefix followed by "action." and its name, and getActionPrefix
   * exposes it.
   */
  private static final String ACTION_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.";
  private static final String ACTION_LOAD = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.action.CANCEL";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager.broadcast.ERROR";
  /**
   * Extra keys use a shorter prefix than the actions and broadcasts, so senders and receivers must
   * use these exact strings.
   */
  private static final String EXTRA_FILENAME = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * Preferences file that, in this class, holds only the STATUS key written by saveStatus and read
   * by readStatus.
   */
  private static final String PREF_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390688_0eebdb33c5.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and set its cancel mode
   * while the worker thread is using it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager broadcaster;
  /**
   * Static, so it outlives one service instance; it is the input to EXPAND and SAVE and is
   * replaced after a successful load or expansion.
   */
  private static Playlist sharedPlaylist;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never reset, so every later request on this instance sees it.
   */
  private volatile boolean cancelled;
  /**
   * Holds the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast report
   * its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1586390688_0eebdb33c5_PlaylistManager() {
    super("Audioplayer_1586390688_0eebdb33c5_PlaylistManager");
  }

  /**
   * Builds a LOAD request with a maximum age of 0, which loadPlaylist treats as no age limit.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390688_0eebdb33c5_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Opens the file, compares the loader's timestamp with maxAgeMillis and reads the body only if
   * it is fresh enough; returns null when stale, cancelled, failed or missing, with the cause left
   * in status. Example: a timestamp 10,000 ms before now with maxAgeMillis 5,000 gives STALE, and
   * a negative age is also STALE unless maxAgeMillis is non-positive.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
    Playlist playlist = null;
    PlaylistStatus error;
    
    loader = new Playlist.PlaylistLoader();
    if ( loader != null ) {
      try {
        // The time is taken before open, so the age is measured from the start of this load.
        long loadTimeMillis = System.currentTimeMillis();
        loader.open(this, fileName);
        // Only the timestamp from open is checked here, so a stale file is not read.
        if ( !loader.isCancelled() && !loader.hasFailed() ) {
          long ageMillis = loadTimeMillis - loader.timestamp;
          // A non-positive maximum age accepts a playlist of any age
          if ( maxAgeMillis <= 0 || ( ageMillis >= 0 && ageMillis <= maxAgeMillis )) {
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // The playlist is still returned when cancelled; only the AudioService hand-off is
            // skipped, and onHandleIntent then reports the cancellation.
            if ( !cancelled )
              AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else {
          setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
    }
  
     return playlist;
  }
  
  /**
   * Returns UNKNOWN when no status has been saved; a stored name that matches no PlaylistStatus
   * constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if ( sharedPrefs != null ) {
      if ( sharedPrefs.contains(PREF_STATUS)) {
        String value = sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
        status = PlaylistStatus.valueOf(value);
      }
    }
    
    return status;
  }

  public static String getActionPrefix()
  {
      return ACTION_PREFIX;
  }

  /**
   * Lets other code set the playlist that a later EXPAND or SAVE works on.
   */
  static void setSharedPlaylist(Playlist playlist) {
    Audioplayer_1586390688_0eebdb33c5_PlaylistManager.sharedPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast without
   * opening a file; otherwise status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
   * ERROR_SAVING on IOException.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if ( playlist == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Storing the save loader in the field lets a CANCEL intent set its cancel mode during the
    // save.
    loader = new Playlist.PlaylistLoader(playlist);
    if ( loader == null) {
      return;
    }
    try {
         loader.save(this, fileName);
         setStatus(PlaylistStatus.SAVED);
         broadcastPlaylistSaved(fileName);       
    } catch (IOException e) {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(fileName, null);
    }
  }
  
  /**
   * Each change goes to both the field and preferences, so static readers in other components see
   * it; commit writes synchronously on the calling thread.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(PREF_STATUS, status);
  }
  
  static boolean isExpanding(ContextWrapper context) {
    return ( readStatus(context) == PlaylistStatus.EXPANDING);
  }
  
  /**
   * LOADING and EXPANDING both count as loading.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return ( playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING );
  }

  /**
   * SAVING and EXPANDING both count as saving, so during an expansion isLoading and isSaving both
   * return true.
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus playlistStatus = readStatus(context);
    return ( playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING );
  }
  
  private void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, fileName);
    this.broadcaster.sendBroadcast(intent);
  }
  
  /**
   * Stores the enum's name so readStatus can restore it with valueOf.
   */
  private void saveStatus(String key, PlaylistStatus aStatus) {
    SharedPreferences sharedPrefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if ( sharedPrefs != null ) {
      SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
      if ( prefsEditor != null ) {
        prefsEditor.putString(key, aStatus.name());
        prefsEditor.commit();
      }
    }
  }
  
  /**
   * Callers set the failing status first, so the receiver learns the cause from EXTRA_STATUS; file
   * name and playlist id are added only when not null.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if ( fileName != null ) {
      intent.putExtra(EXTRA_FILENAME, fileName);
    }
    if ( playlistId != null ) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.broadcaster.sendBroadcast(intent);
  }

  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper uses this broadcaster, so they rely on onCreate having run.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A running load or save loader is cancelled unless status is SAVING, so a save in progress is
    // left to finish while a pending or running expansion is still cancelled.
    if ( status != PlaylistStatus.SAVING) {
      if ( loader != null ) {
        if ( loader.isLoading() || loader.isSaving() ) {
          loader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
        }
      }
    }
    if ( expander != null ) {
      if ( expander.isPending() || expander.isRunning() ) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(Intent intent) {
    if ( intent != null ) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        String fileName = null;
        Playlist playlist = null;
        // LOADING is stored before the file name is checked, so isLoading reports true from the
        // start of the request.
        setStatus(PlaylistStatus.LOADING);
          
        fileName = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the age limit is one day: 24*60*60*1000 = 86,400,000 ms.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
            
        if ( fileName == null || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        playlist = loadPlaylist(fileName, maxAgeMillis);
            
        // Checked after the load and overriding its result: the flag, the loader, or an expander
        // left in the field by an earlier EXPAND can each make this report CANCELLED_LOADING and
        // drop the playlist just read.
        if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() )) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // A loaded playlist replaces the shared one and is announced with its file name and id; on
        // null the NOT_LOADED broadcast carries the status loadPlaylist left, such as STALE or
        // NOT_FOUND.
        if (playlist != null) {
          Audioplayer_1586390688_0eebdb33c5_PlaylistManager.sharedPlaylist = playlist;
          if ( Audioplayer_1586390688_0eebdb33c5_PlaylistManager.sharedPlaylist != null ) {
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra(EXTRA_FILENAME, fileName);
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(localIntent);
          }
        }
        else {
          Intent localIntent = new Intent();
          localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          localIntent.addCategory(Intent.CATEGORY_DEFAULT);
          localIntent.putExtra(EXTRA_STATUS, status.name());
          localIntent.putExtra(EXTRA_FILENAME, fileName);
          this.broadcaster.sendBroadcast(localIntent);
        }
      }
      
      else if ( ACTION_EXPAND.equals(action)) {
        // EXPAND works on the shared playlist; without one it ends with ERROR_EXPANDING and an
        // error broadcast carrying neither file name nor id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = Audioplayer_1586390688_0eebdb33c5_PlaylistManager.sharedPlaylist;
        if (playlist != null) {
          String playlistId = playlist.id;
          Playlist expandedPlaylist = null;
          Resources resources = null;
               
          // Each resource id defaults to 0 when missing, and getStringArray throws
          // Resources.NotFoundException for id 0.
          int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // Saving follows only when asked and the name is not empty; a null name passes this
          // check and then fails in savePlaylist with ERROR_SAVING.
          boolean saveAfterExpanding = ( !"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               
          if ( cancelled ) {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null) {
            resources = getResources();
            if (resources != null) {
              // The expander goes into the field before it runs, so CANCEL and onDestroy can
              // cancel it during the build.
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if ( expander != null) {
                String[] fileNamesArray = resources.getStringArray(fileNamesResId);
                String[] titlesArray = resources.getStringArray(titlesResId);
                String[] descriptionsArray =resources.getStringArray(descriptionsResId);
                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                     
                // Metadata is copied from the shared playlist, while the tracks come only from the
                // four resource arrays.
                expander.description = playlist.description;
                expander.artwork = playlist.artwork;
                expander.author = playlist.author;
                expander.category = playlist.category;
                expandedPlaylist = expander.addTracks(fileNamesArray,titlesArray,descriptionsArray,trackTypesArray).build();
              }
            }
          }
          // A cancel that arrived during the build discards the result even though build returned.
          if ( expander != null && expander.isCancelled() ) {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          // On success the expanded playlist goes to AudioService, replaces the shared playlist
          // and is announced by id, and only then is it saved, so a SAVE handled afterwards writes
          // the expanded version.
          if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if ( expandedPlaylist != null) {
              Intent intent2 = new Intent();
              intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
              intent2.addCategory(Intent.CATEGORY_DEFAULT);
              Audioplayer_1586390688_0eebdb33c5_PlaylistManager.sharedPlaylist = expandedPlaylist;
              intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.broadcaster.sendBroadcast(intent2);
            }
            if ( saveAfterExpanding) {
              savePlaylist(expandedPlaylist, fileName);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
            return;
         }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
      }
      
      else if ( ACTION_SAVE.equals(action)) {
        // SAVE writes whatever playlist is shared at this point, as left by setSharedPlaylist or
        // an earlier LOAD or EXPAND.
        setStatus(PlaylistStatus.SAVING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(getSharedPlaylist(), fileName);
      }
    }
  }
  
  // Cancellation is handled here, as onHandleIntent runs on the worker thread only after earlier work finishes
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ( intent != null ) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        // The flag stays set for the rest of this instance, and stopSelf then stops the service,
        // which runs onDestroy.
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
    // Every intent, including CANCEL, is still passed to the superclass, which queues it for
    // onHandleIntent, where CANCEL matches no branch and does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
