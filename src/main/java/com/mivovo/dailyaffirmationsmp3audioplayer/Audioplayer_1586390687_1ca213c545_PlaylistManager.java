/*
 * Background service that loads, expands and saves a playlist, one queued request at a time on an
 * IntentService worker thread. Each request moves a status through states that are also written to
 * private shared preferences, so static helpers can read it from any context. Results go out as
 * local broadcasts carrying the filename, the playlist id or the status. The last loaded or
 * expanded playlist is kept in a static field, and expand and save requests act on it. A cancel
 * request is caught in onStartCommand on the main thread, where it flags the loader and expander
 * the worker is using.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586390687_1ca213c545_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance of the service and by callers through the static getter and setter.
	 * It is replaced after a successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread; for cancelled it is the other way round.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel request and never cleared, so once set it stays set for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * LocalBroadcastManager keeps broadcasts inside the app's process. It is assigned in onCreate,
	 * which the system runs before any request is handled.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Audioplayer_1586390687_1ca213c545_PlaylistManager()
	{
		super("Audioplayer_1586390687_1ca213c545_PlaylistManager");
	}

	private static final String EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.";

	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Actions and broadcasts share the prefix from getActionPrefix, which is not the same string
	 * as EXTRA_PREFIX.
	 */
	private static final String ACTION_PREFIX = getActionPrefix();

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = getActionPrefix();

	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";

	private static final String SERVICE_PREFS_NAME = "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390687_1ca213c545.PlaylistManager";

	private static final String SERVICE_PREF_KEY_STATUS = "STATUS";

	// Default maximum playlist age: one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Sets a maximum age of zero, which loadPlaylist treats as no limit, so the saved file is read
	 * however old it is. A load intent without this extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586390687_1ca213c545_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Opens the saved file, checks its age and reads it, returning the playlist or null. The
	 * outcome is always left in the status, which the caller then puts in its broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		try
		{
			playlistLoader = new Playlist.PlaylistLoader();
			if(playlistLoader != null)
			{
				// The time is taken before the file is opened, so a slow open does not add to the
				// measured age.
				long now = System.currentTimeMillis();

				playlistLoader.open(this, filename);
				if(playlistLoader.isCancelled() || playlistLoader.hasFailed())
				{
					setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
					return playlist;
				}

				// With the one-day limit, a file saved an hour ago (3600000 ms) is FRESH and one
				// saved two days ago is STALE. A timestamp later than now gives a negative age,
				// which is also STALE. A limit of zero or less accepts any age.
				long elapsedMillisecs = now - playlistLoader.timestamp;
				if(maxAgeMillisecs <= 0 || (elapsedMillisecs >= 0 && elapsedMillisecs <= maxAgeMillisecs))
				{
					playlist = playlistLoader.read(this);
					setStatus(PlaylistStatus.FRESH);

					// The audio service is told only when no cancel has arrived. The playlist is
					// still returned, and the caller reports the cancel.
					if(!cancelled)
						AudioService.onPlaylistLoaded(playlist);
				}
				else
					setStatus(PlaylistStatus.STALE);
			}
		}
		catch(FileNotFoundException fnfex)
		{
			// A missing file gets its own status, separate from other I/O failures.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty name, or a failed write ends in ERROR_SAVING and an error
	 * broadcast carrying the filename. Success gives SAVED and a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String saveFileName)
	{
		boolean error = false;

		if(playlist != null && saveFileName != null && !"".equals(saveFileName))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if(playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, saveFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(saveFileName);
				}
				catch(IOException ioex)
				{
					error = true;
					ioex.printStackTrace();
				}
			}
			else
				return;
		}
		else
			error = true;

		if(error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFileName, null);
		}
	}

	/**
	 * Builds a new playlist with the original's id, name, author, description, artwork and
	 * category, taking tracks from four string-array resources. It then publishes the result and,
	 * if asked, saves it.
	 */
	private void expandPlaylist(Playlist originalPlaylist, int tracklistResFileId, int titlesResId, int descriptionsResId, int trackTypesResId, String saveFileName, boolean saveAfterExpanding)
	{
		Playlist expandedPlaylist = null;
		String playlistId = null;

		// With no playlist to expand, the error broadcast carries neither a filename nor an id.
		if(originalPlaylist == null)
		{
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		else
			playlistId = originalPlaylist.id;

		// A cancel that arrived before work begins stops here, before any resources are read.
		if(cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, originalPlaylist.id);
			return;
		}
		else
		{
			if(originalPlaylist != null)
			{
				Resources resources = getResources();
				if(resources != null)
				{
					playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

					if(playlistExpander != null)
					{
						String[] tracks = resources.getStringArray(tracklistResFileId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);

						playlistExpander.author = originalPlaylist.author;
						playlistExpander.description = originalPlaylist.description;
						playlistExpander.artwork = originalPlaylist.artwork;
						playlistExpander.category = originalPlaylist.category;

						expandedPlaylist = playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
					}
				}
			}
		}
		// The expander can be cancelled from the main thread while it builds, so this check comes
		// after build. A cancelled expand reports CANCELLED_EXPANDING even if a playlist was
		// built.
		if(playlistExpander != null && playlistExpander.isCancelled())
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
			return;
		}

		if(expandedPlaylist != null)
		{
			setStatus(PlaylistStatus.EXPANDED);

			// The audio service receives the new playlist before the broadcast is sent.
			AudioService.onPlaylistExpanded(expandedPlaylist);

			if(expandedPlaylist != null)
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before sending, so a receiver that calls getCurrentPlaylist gets the
				// expanded playlist.
				currentPlaylist = expandedPlaylist;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
				broadcaster.sendBroadcast(broadcastIntent);
			}
			// Saving runs within this same request, so the status moves on from EXPANDED to SAVING
			// and then to SAVED or ERROR_SAVING.
			if(saveAfterExpanding)
				savePlaylist(expandedPlaylist, saveFileName);
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		}
	}

	public static String getActionPrefix()
	{
		return "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390687_1ca213c545.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Reads the stored status, not the instance field, so it works while no service is running;
	 * with nothing stored it returns UNKNOWN. The stored text is always written from name() by
	 * saveStatus, so valueOf maps it back.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SERVICE_PREFS_NAME, MODE_PRIVATE);
		if(prefs != null && prefs.contains(SERVICE_PREF_KEY_STATUS))
		{
			String statusStr = prefs.getString(SERVICE_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

	/**
	 * Updates both the field used in broadcasts and the stored copy read by getStatus. It must run
	 * before broadcastError, which sends the current status.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(SERVICE_PREF_KEY_STATUS, status);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(SERVICE_PREFS_NAME, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null)
			{
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made after this returns sees
				// the new value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * These three helpers test the stored status, so any context can call them.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Method called by system to create the service.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Method called by system to destroy the service.
	 */
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a running load is cancelled.
		if(status != PlaylistStatus.SAVING)
		{
			if(playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
				playlistLoader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;
		}
		if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{
				// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel from onStartCommand, or on the loader or expander, overrides any
					// result: a playlist that was read is not published.
					if(cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if(playlist != null)
						{
							if(playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so receivers that read getCurrentPlaylist
								// see the loaded playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// No playlist and no cancel: the broadcast carries the status
							// loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				}
				else
				{
					// A null or empty filename is reported as an error without opening any file.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				int tracklistResFileId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off whatever the flag says; the flag itself
				// defaults to false.
				boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Works on the static current playlist, so a load or an expand must have set it
				// first; with none set, this ends in ERROR_EXPANDING.
				expandPlaylist(currentPlaylist, tracklistResFileId, titlesResId, descriptionsResId, trackTypesResId, saveFileName, saveAfterExpanding);
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves the static current playlist; with none set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each request arrives, before it is queued. This lets a cancel
	 * reach a load or expand that is already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// The worker reads this flag in loadPlaylist, before expanding, and when deciding how
			// to report a load result.
			cancelled = true;

			if(playlistLoader != null)
				playlistLoader.cancelMode = Playlist.PlaylistLoader.LoaderCancelMode.CANCEL;

			if(playlistExpander != null)
				playlistExpander.cancel();

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
