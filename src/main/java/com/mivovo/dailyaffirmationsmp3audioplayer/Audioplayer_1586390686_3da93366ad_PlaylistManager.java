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
import com.mivovo.dailyaffirmationsmp3audioplayer.Playlist.PlaylistLoader.LoaderCancelMode;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread.
 * Status is kept both in memory and in shared preferences, so components can query it through the
 * static getters. Cancel requests arrive in onStartCommand on the main thread and reach a running
 * operation through the volatile fields.
 */
public class Audioplayer_1586390686_3da93366ad_PlaylistManager extends IntentService
{
	// Broadcast action prefix used to identify this activity in the broadcasted intent
	final static private String ACTION_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_3da93366ad.PlaylistManager.";

	// Actions only REQUESTED of this control from external activities - you should not use these actions to broadcast
	// a status
	final static private String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	final static private String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	final static private String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	final static private String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	// Successful statuses
	final static private String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static private String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	final static private String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	// Failure statuses
	final static private String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	final static private String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	// Extras to pass info in intents
	final static protected String EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.";
	final static private String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	final static private String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	final static private String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * Zero or less disables the stale check in loadPlaylist.
	 */
	final static private String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; // For stale testing
	final static private String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; // For multitrack command
	final static private String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; // For multitrack command
	final static private String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; // For multitrack
	final static private String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; // For track type command
	final static private String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	// constants
	final private static String SHARED_PREF_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390686_3da93366ad.PlaylistManager";
	final private static String STATUS_PREF = "STATUS";

	// Keep the playlist here - we can let it be available to all clients independent of the send intent approach
	static private Playlist currentPlaylist;

	// Record any error status we have encountered
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Indicate whether we have been cancelled or not
	private volatile boolean cancelled = false;

	// And allow us to cancel our loader
	private volatile PlaylistLoader loader = null;

	// Allow us to cancel our expander
	private volatile PlaylistExpander expander = null;

	// Sends local broadcasts from the service to activities
	private LocalBroadcastManager broadcastManager;

	// Default constructor
	public Audioplayer_1586390686_3da93366ad_PlaylistManager()
	{
		super(Audioplayer_1586390686_3da93366ad_PlaylistManager.class.getSimpleName());
	}

	// Utility method to create intent used to load a playlist
	static Intent createLoadIntent(Context context, String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390686_3da93366ad_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);

		// No max age
		long maxAge = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist newPlaylist = null;
		loader = new PlaylistLoader();
		if (loader != null)
		{
			PlaylistStatus newStatus;
			try
			{
				// Time is taken before open, so the time spent opening is not counted in the age.
				final long nowMillisecs = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.isCancelled() || loader.hasFailed())
				{
					setStatus(loader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					final long ageMillisecs = nowMillisecs - loader.timestamp;
					// With a one day limit of 86400000 ms, a timestamp 90000000 ms old is STALE. A
					// negative age, meaning a timestamp in the future, is also STALE.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						// Too old
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// load normally
						newPlaylist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);

						// Hand the new playlist to the audio service immediately, unless the load was cancelled
						if (!cancelled)
						{
							AudioService.onPlaylistLoaded(newPlaylist);
						}
					}
				}
				// Null for cancelled, failed and stale loads; the status set above tells them
				// apart.
				return newPlaylist;
			}
			catch (FileNotFoundException fnfe)
			{
				newStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ioe)
			{
				// failed loading the playlist
				ioe.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Only reached from the catch blocks.
			setStatus(newStatus);
		}
		return newPlaylist;
	}

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Read the last status stored in the shared preferences
		final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREF))
		{
			// Quick get
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips the save and goes straight to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Broadcast this
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Also reached after an IOException in save.
		setStatus(PlaylistStatus.ERROR_SAVING);

		// We will send the filename back in case the activity need to sync up on whether we
		// are saving or loading it (very unlikely scenario though)
		broadcastError(filename, null);
	}

	// TODO: If common to such classes, make this a part of base class?!?
	private void setStatus(PlaylistStatus newStatus)
	{
		// commit writes synchronously, so a static getStatus call sees the new status as soon as
		// this returns.
		status = newStatus;
		saveStatus(STATUS_PREF, newStatus);
	}

	// Broadcast that the playlist was saved
	private void broadcastPlaylistSaved(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String sharedPreferenceKey, PlaylistStatus newStatus)
	{
		final SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString(sharedPreferenceKey, newStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, so callers set the failure status before broadcasting.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	// Provide accessor to currentPlaylist for so that other components can retrieve that current playlist state if
	// needed (outside of intent passing)
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	// Return if the service is expanding or not
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	// Return if the service is loading or expanding the playlist
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}

	// Return if the service is saving or expanding the playlist
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	//
	// Service Lifecycle management
	//

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Signal the loader to stop before terminating, unless we are saving
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
		{
			loader.cancelMode = LoaderCancelMode.CANCEL;
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so a missing filename briefly
				// shows LOADING before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// Verify the inputs
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Here we explicitly check for cancelled in several ways
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return; // We return now, since we have (explicitly) noted that there was a cancellation and we
								// should not do anything else
					}

					// Broadcast the new playlist (if we have it)
					if (playlist != null)
					{
						broadcastLoaded(filename, playlist);
					}
					else
					{
						// Error condition - we were not cancelled, but still we have no playlist
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// We will send the filename back in case the activity need to sync up on whether we
						// are saving or loading it (very unlikely scenario though)
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// Unrecoverable error for this operation - we have no filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Record the start of the expansion *before* we attempt to expand it
				setStatus(PlaylistStatus.EXPANDING);

				Playlist newPlaylist = null;
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null)
				{
					final String originalPlaylistId = playlistToExpand.id;
					// All four ids must be supplied. A missing one stays 0, which getStringArray
					// rejects with Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this test, so with the flag set, the save is
					// attempted and ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(saveFilename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// This uses the currently set playlist and attempts to expand it
					if (cancelled)
					{
						newPlaylist = null;

						// We need to set the status here, we are not going to call the expander
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							// TODO: here we could inspect the status of the playlist and either re-expand or just re-use
							// if there is no changes - I guess through hasChanges() - anyways, now simply create a new
							// one and expand it

							expander = new PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (expander != null)
							{
								// Load the extra arrays to use for expansion
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.author = playlistToExpand.author;
								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;
								expander.category = playlistToExpand.category;
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Check again if we were not cancelled
					if (expander != null && expander.isCancelled())
					{
						newPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Send the playlist id back so the activity can sync up
						broadcastError(null, originalPlaylistId);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// Notify the AudioService about the expansion
						AudioService.onPlaylistExpanded(newPlaylist);

						// notify activities that may want to use the broadcasted playlist directly
						broadcastExpanded(newPlaylist);

						if (saveAfterExpanding)
						{
							// Saving replaces the EXPANDED status with SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(newPlaylist, saveFilename);
						}
					}
					else
					{
						// Broadcast error
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Send the playlist id back so the activity can sync up
						broadcastError(null, originalPlaylistId);
					}
				}
				else
				{
					// No playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = currentPlaylist;
				// savePlaylist sets SAVING again and reports a missing playlist or filename as
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Nothing to do here this will be taken care of in the onStartCommand
			}
		}
	}

	private void broadcastLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Save this playlist in our current playlist
			currentPlaylist = playlist;

			// We will send the id of this playlist as well to alert broadcast listener this is a new playlist (as opposed to
			// just one reloaded again)
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Save this playlist in our current playlist
			currentPlaylist = playlist;

			// We will send the id of this playlist as well to alert broadcast listener this is a new playlist (as opposed to
			// just one reloaded again)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Never cleared in this instance, so intents it handles later also see the cancel.
				this.cancelled = true;

				if (loader != null)
				{
					loader.cancelMode = LoaderCancelMode.CANCEL;
				}
				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The superclass also queues the cancel intent for onHandleIntent, where it has no effect.
		return super.onStartCommand(intent, flags, startId);
	}
}
