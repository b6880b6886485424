package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivovo.dailyaffirmationsmp3audioplayer.Playlist.PlaylistExpander;
import com.mivovo.dailyaffirmationsmp3audioplayer.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class
	Audioplayer_1586390684_9b349561c7_PlaylistManager
extends
	IntentService
{
	/**
	 * Extras use this prefix, while actions, broadcasts and the preferences name use PREFIX.
	 */
	private static final String	EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager";

	
	private static final String
		PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_9b349561c7.PlaylistManager.";
	
	/**
	 * The preferences file name is PREFIX minus its trailing dot.
	 */
	private static final String
		ACTION_LOAD = PREFIX + "action.LOAD",
		ACTION_EXPAND = PREFIX + "action.EXPAND",
		ACTION_SAVE = PREFIX + "action.SAVE",
		ACTION_CANCEL = PREFIX + "action.CANCEL",
		EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME",
		EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS",
		EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID",
		EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID",
		EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS",
		BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED",
		BROADCAST_ERROR = PREFIX + "broadcast.ERROR",
		PREFS_NAME = PREFIX.substring(0, PREFIX.length() - 1),
		PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Mirrors the stored status, and the broadcasts read it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;
	
	
	/**
	 * Set after a successful load or expand, and used as the input for expand and save.
	 */
	private static Playlist
		currentPlaylist;
	
	private volatile boolean
		cancelled;
	
	/**
	 * Held in fields, like the expander, so cancel and onDestroy can reach work running on the
	 * worker thread.
	 */
	private volatile PlaylistLoader
		loader;
	
	private volatile PlaylistExpander
		expander;
	
	private LocalBroadcastManager
		broadcastManager;
	
	
	public static String getPrefix() { return PREFIX; }
	
	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is; without this extra,
	 * onHandleIntent defaults to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390684_9b349561c7_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Reads the committed preference rather than a service field, so it works from any context; a
	 * missing key yields UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_KEY_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static boolean isExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return (status == PlaylistStatus.EXPANDING); }
	static boolean isLoadingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); }
	static boolean isSavingOrExpanding(ContextWrapper context) { PlaylistStatus status = readStatus(context); return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); }
	
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	
	public
	Audioplayer_1586390684_9b349561c7_PlaylistManager()
	{
		super("Audioplayer_1586390684_9b349561c7_PlaylistManager");
	}
	
	
	/**
	 * Returns the playlist only when the file opens and is young enough; otherwise it returns
	 * null, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();
		
		if (loader != null)
		{
			// UNKNOWN marks that no error occurred; any other value is written once, after the
			// try.
			PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
			
			// FileNotFoundException is caught ahead of its superclass IOException, so a missing
			// file reports NOT_FOUND rather than ERROR_LOADING.
			try
			{
				long now = System.currentTimeMillis();
				
				loader.open(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long millisecondsSinceSave = now - loader.timestamp;
					// Example with maxAgeMillis 86400000: a file saved 3600000 ms ago is accepted.
					// One saved 90000000 ms ago, or one whose timestamp is in the future and gives
					// a negative age, becomes STALE and yields null. A zero or negative
					// maxAgeMillis skips the check.
					if ((maxAgeMillis <= 0) || ((millisecondsSinceSave >= 0) && (millisecondsSinceSave <= maxAgeMillis)))
					{
						playlist = loader.read(this);
						
						// FRESH is set before AudioService is notified, and AudioService is
						// skipped if a cancel has already arrived.
						setStatus(PlaylistStatus.FRESH);
						
						if (!cancelled)
							AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else
					errorStatus = loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING;
			}
			catch (FileNotFoundException e) { errorStatus = PlaylistStatus.NOT_FOUND; }
			catch (IOException e) { e.printStackTrace(); errorStatus = PlaylistStatus.ERROR_LOADING; }
			
			if (errorStatus != PlaylistStatus.UNKNOWN)
				setStatus(errorStatus);
		}
		
		return playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException gives ERROR_SAVING and an error
	 * broadcast; success gives SAVED and a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new PlaylistLoader(playlist);
			if (loader == null)
				return;
			
			try
			{
				loader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				broadcastSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				
				broadcastError(filename, null);
			}
		}
	}
	
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREFS_KEY_STATUS, status);
	}
	
	private void saveStatus(String prefsKey, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(prefsKey, value.name());
				// commit is synchronous, so a readStatus made after setStatus returns sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name, so callers must set the failure status first; filename and
	 * playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
		if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
		broadcastManager.sendBroadcast(intent);
	}
	
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	
	@Override
	public void
	onCreate()
	{
		super.onCreate();
		
		// Obtained here so the broadcaster is ready before any intent reaches onHandleIntent,
		// which runs only after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void
	onDestroy()
	{
		// While status is SAVING the loader is left alone so the write can finish; otherwise a
		// loading or saving loader is told to cancel.
		if (status != PlaylistStatus.SAVING)
			if ((loader != null) && (loader.isLoading() || loader.isSaving()))
				loader.cancelMode = PlaylistLoader.LoaderCancelMode.CANCEL;
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public int
	onStartCommand(Intent intent, int flags, int startID)
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect at once
		// instead of waiting behind the request the worker is handling.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
		{
			this.cancelled = true;
			
			if (this.loader != null)
				loader.cancelMode = PlaylistLoader.LoaderCancelMode.CANCEL;
			
			if (this.expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		// The cancel intent is still passed on and queued, and it reaches the empty CANCEL branch
		// in onHandleIntent.
		return super.onStartCommand(intent, flags, startID);
	}
	
	@Override
	protected void
	onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Set first so isLoadingOrExpanding reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age: one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is checked before the result, so a playlist read before a
					// cancel arrived is neither stored nor broadcast.
					if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast is sent, so a receiver calling
							// getCurrentPlaylist gets this playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else
					{
						// A null result carries the status loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING, so receivers can tell why it failed.
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, this.status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = null;
				Playlist newPlaylist = null;
				Playlist playlist = currentPlaylist;
				
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					playlistId = playlist.id;
					
					// Absent extras default to 0, so callers must pass all four array resource
					// IDs.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: a null filename passes the empty-string test, so with the flag set
					// a save is attempted, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel that arrived before building reports CANCELLED_EXPANDING with the
					// original playlist ID.
					if (cancelled)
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
							this.expander = new PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null)
							{
								String audioFiles[] = resources.getStringArray(filesResId);
								String trackTitles[] = resources.getStringArray(titlesResId);
								String trackDescriptions[] = resources.getStringArray(descriptionsResId);
								String trackTypes[] = resources.getStringArray(trackTypesResId);
								
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.description = playlist.description;
								expander.category = playlist.category;
								
								newPlaylist = expander.addTracks(audioFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					
					// A cancelled expander takes precedence over any built playlist, so nothing is
					// stored or announced.
					if ((expander != null) && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						
						if (newPlaylist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						
						// Saving afterwards moves the status on from EXPANDED to SAVING and then
						// to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(newPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVE writes currentPlaylist; with none set, or with no filename extra,
				// savePlaylist replaces SAVING with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{}
		}
	}
}
