/*
 * Base of the album screens. onCreate registers for the playlist manager's three broadcasts and
 * asks it to load. A not-loaded reply installs an empty playlist and asks for an expand-and-save,
 * while a loaded or expanded reply refills tracks and the list from the manager's current
 * playlist. A long press shows dialog 3, arms a time-limit runnable on handler and starts a
 * PlayerController, and onTrackInfoRead passes the read tags to the screen's callback, or cancels
 * and runs the failure runnable. pendingTimeLimit and pendingRequest hold the request in flight
 * until cancelTrackInfoRequest clears both.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * What the album screens share: a screen loads its playlist through its playlist manager, or has the manager
 * expand it from the screen's string arrays and save it; it lists the tracks; a long press on a track shows
 * the track's info (dialog 2) after a progress dialog (dialog 3), or the track's own title when the time
 * limit passes first.
 */
abstract class AudioplayerActivity<S extends AudioplayerActivity<S>> extends ListActivity {
    /**
     * Ten seconds: the delay before the screen's time-limit runnable runs, unless
     * cancelTrackInfoRequest removes it first.
     */
    static final long TRACK_INFO_TIME_LIMIT_MILLIS = 10000;
    private static final String EXTRA_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.PlaylistManager.extra.";

    private final Class<?> manager;
    /**
     * prefix is built from the manager's class name and starts every broadcast and action name;
     * filename is the playlist id plus ".json".
     */
    private final String prefix, playlistId, filename;
    /**
     * String-array resources handed to the manager in the expand intent's extras.
     */
    private final int filesResId, titlesResId, descriptionsResId, trackTypesResId;
    private final BiFunction<Context, String, Intent> loadIntent;
    private final Supplier<Playlist> currentPlaylist;
    private final Consumer<Playlist> setCurrentPlaylist;
    /**
     * Factories that build the PlayerController callback, track-info callback and time-limit
     * runnable from the screen and a track, and the failure runnable from the screen alone; each
     * is applied again for every request.
     */
    private final BiFunction<S, AudioItem, PlayerController.MediaCallback> mediaCallback;
    private final BiFunction<S, AudioItem, TrackInfoCallback> trackInfoCallback;
    private final BiFunction<S, AudioItem, Runnable> timeLimit;
    private final Function<S, Runnable> trackInfoFailure;

    /**
     * Same order as the adapter's titles, so a long-pressed row's position indexes its track here.
     */
    final List<AudioItem> tracks = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * time limit runs there.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    /**
     * The time limit and request of the track-info request in flight; both are null after
     * cancelTrackInfoRequest.
     */
    private Runnable pendingTimeLimit;
    private PlayerController pendingRequest;
    /**
     * Starts empty, so a dialog 2 built before any setTrackInfoText call shows no message.
     */
    private String trackInfoText = "";

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the else branch; only the not-loaded
            // reply asks for an expand.
            if ((prefix + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                // The manager's current playlist becomes a new one with the playlist id and the
                // screen's title before the expand is requested.
                setCurrentPlaylist.accept(new Playlist(playlistId, getTitle().toString()));
                // Explicit intent to the manager class with the action prefix plus
                // "action.EXPAND", carrying the four array resources, the file to write and a flag
                // to save after expanding.
                startService(new Intent(prefix + "action.EXPAND", null, context, manager)
                        .putExtra(EXTRA_PREFIX + "FILES_RES_ID", filesResId)
                        .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", titlesResId)
                        .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", descriptionsResId)
                        .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", trackTypesResId)
                        .putExtra(EXTRA_PREFIX + "FILENAME", filename)
                        .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
            } else {
                // Cleared before addAll so a second broadcast replaces the tracks instead of
                // appending to them.
                tracks.clear();
                tracks.addAll(currentPlaylist.get().tracks);
                List<String> titles = new ArrayList<>();
                for (AudioItem track : tracks)
                    titles.add(track.title);
                setListAdapter(new ArrayAdapter<>(AudioplayerActivity.this, android.R.layout.simple_list_item_1, titles));
            }
        }
    };

    AudioplayerActivity(Class<?> manager, String playlistId,
                        int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId,
                        BiFunction<Context, String, Intent> loadIntent,
                        Supplier<Playlist> currentPlaylist, Consumer<Playlist> setCurrentPlaylist,
                        BiFunction<S, AudioItem, PlayerController.MediaCallback> mediaCallback,
                        BiFunction<S, AudioItem, TrackInfoCallback> trackInfoCallback,
                        BiFunction<S, AudioItem, Runnable> timeLimit, Function<S, Runnable> trackInfoFailure) {
        this.manager = manager;
        // Example:
        // com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4_PlaylistManager
        // gives
        // "com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.",
        // so the loaded broadcast is that plus "broadcast.PLAYLIST_LOADED".
        this.prefix = manager.getName().replace("_PlaylistManager", ".PlaylistManager.");
        this.playlistId = playlistId;
        this.filename = playlistId + ".json";
        this.filesResId = filesResId;
        this.titlesResId = titlesResId;
        this.descriptionsResId = descriptionsResId;
        this.trackTypesResId = trackTypesResId;
        this.loadIntent = loadIntent;
        this.currentPlaylist = currentPlaylist;
        this.setCurrentPlaylist = setCurrentPlaylist;
        this.mediaCallback = mediaCallback;
        this.trackInfoCallback = trackInfoCallback;
        this.timeLimit = timeLimit;
        this.trackInfoFailure = trackInfoFailure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning true consumes the long press, so it is not also handled as a click.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            showTrackInfo(tracks.get(position));
            return true;
        });
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered before the load starts, so the manager's reply has somewhere
        // to arrive.
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistReceiver, filter);
        // Asks the manager to load filename; the answer comes back as one of the three broadcasts
        // in the filter.
        startService(loadIntent.apply(this, filename));
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling keep later broadcasts, the time limit and the read's answer
        // from reaching a destroyed screen.
        broadcastManager.unregisterReceiver(playlistReceiver);
        cancelTrackInfoRequest(this);
        super.onDestroy();
    }

    /**
     * The unchecked casts to S hold because each subclass passes itself as S.
     */
    @SuppressWarnings("unchecked")
    void showTrackInfo(AudioItem item) {
        // The progress dialog comes first, then the time limit is armed, then the read starts.
        showDialog(3);
        pendingTimeLimit = timeLimit.apply((S) this, item);
        handler.postDelayed(pendingTimeLimit, TRACK_INFO_TIME_LIMIT_MILLIS);
        // A new PlayerController for each request, because an AsyncTask can be executed only once.
        pendingRequest = new PlayerController(mediaCallback.apply((S) this, item));
        pendingRequest.execute(item);
    }

    // Dialog 2's text: the screen's track-info fields that have a value, one a line.
    void setTrackInfoText(String... fields) {
        // Example: the fields ("Song", null, "", "Album") give "Song\nAlbum"; a newline goes only
        // between kept fields.
        StringBuilder text = new StringBuilder();
        for (String field : fields)
            if (field != null && field.length() > 0)
                text.append(text.length() > 0 ? "\n" : "").append(field);
        trackInfoText = text.toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The message is read only when the dialog is built, so new text shows only after
        // removeTrackInfoDialog drops the built one.
        if (id == 2)
            return new AlertDialog.Builder(this).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        return super.onCreateDialog(id);
    }

    // The answer of PlayerController: the track info for Closure17, or Closure19 when the media could not be read.
    static <S extends AudioplayerActivity<S>> void onTrackInfoRead(S outer, AudioItem item, TrackInfo2 info) {
        // Viewed as the base type because private fields cannot be reached through the type
        // variable S.
        AudioplayerActivity<S> screen = outer;
        // A null info means the media could not be read; the pending time limit and request are
        // dropped before the failure runnable runs.
        if (info == null) {
            cancelTrackInfoRequest(outer);
            screen.trackInfoFailure.apply(outer).run();
        } else {
            // Example: if title, artist, album, genre and year are all null, the info counts as
            // untagged and the callback gets null.
            boolean tagged = info.title != null || info.artist != null || info.album != null || info.genre != null
                    || info.year != null;
            screen.trackInfoCallback.apply(outer, item).onTrackInfo(tagged ? info : null);
        }
    }

    // Cancels the time limit and the track-info request that are still pending.
    static void cancelTrackInfoRequest(AudioplayerActivity<?> outer) {
        // cancel(false) lets a running read finish but keeps onPostExecute, and so the callback,
        // from being called; the null check covers the case where no request was started.
        outer.handler.removeCallbacks(outer.pendingTimeLimit);
        if (outer.pendingRequest != null)
            outer.pendingRequest.cancel(false);
        // Clearing both fields leaves no finished runnable or task behind for a later cancel.
        outer.pendingTimeLimit = null;
        outer.pendingRequest = null;
    }

    // Removes the old dialog 2, so that it is built anew with the new text.
    static void removeTrackInfoDialog(AudioplayerActivity<?> outer) {
        outer.removeDialog(2);
    }
}
