// Tests of the playlist managers' jobs (LOAD, EXPAND then SAVE, SAVE, CANCEL and their error paths), each run
// against every one of the 14 Audioplayer_<ts>_<hash>_PlaylistManager services, started through the host with intents.
package com.mivovo.dailyaffirmationsmp3audioplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * One run of every test for each name returned by managers(); the name reaches the constructor and
 * labels the run.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PACKAGE = "com.mivovo.dailyaffirmationsmp3audioplayer.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    /**
     * Broadcast suffixes the receiver in run listens for, each under the manager's own prefix.
     */
    private static final String[] BROADCASTS = {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
            "PLAYLIST_SAVED", "ERROR"};
    /**
     * Key and value pairs for put(): every manager is handed the same album's four array
     * resources, whatever its own album.
     */
    private static final Object[] ARRAYS = {"FILES_RES_ID", R.array.album_219934f9d4_files,
            "TITLES_RES_ID", R.array.album_219934f9d4_titles, "DESCRIPTIONS_RES_ID", R.array.album_219934f9d4_descriptions,
            "TRACK_TYPES_RES_ID", R.array.album_219934f9d4_track_types};

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        List<Object[]> managers = new ArrayList<>();
        // Each name becomes Audioplayer_<name>_PlaylistManager, the service class under test.
        for (String name : new String[] {"1586390683_50c7e957e4", "1586390684_219934f9d4", "1586390684_9b349561c7",
                "1586390684_b1d256a92c", "1586390685_181df455b1", "1586390685_d54fc05f12", "1586390686_0489487c35",
                "1586390686_3da93366ad", "1586390687_0795e2de7d", "1586390687_1ca213c545", "1586390687_f2845704cd",
                "1586390688_0eebdb33c5", "1586390688_6a71d48f74", "1586390689_b33bc614b5"})
            managers.add(new Object[] {name});
        return managers;
    }

    private final String name;
    private Context context;
    private Class<? extends Service> manager;
    private String prefix;

    public PlaylistManagerTest(String name) {
        this.name = name;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        manager = Class.forName(PACKAGE + "Audioplayer_" + name + "_PlaylistManager").asSubclass(Service.class);
        // Actions and broadcasts of a manager begin with this, e.g.
        // com.mivovo.dailyaffirmationsmp3audioplayer.Audioplayer_1586390684_219934f9d4.PlaylistManager.action.LOAD.
        prefix = PACKAGE + "Audioplayer_" + name + ".PlaylistManager.";
        // The current playlist and AudioService.playlist are static, so each test starts with both
        // cleared.
        setCurrent(null);
        AudioService.playlist = null;
    }

    @Test
    public void load() throws Exception {
        Playlist saved = playlist();
        // Writes the fixture to the app's files so LOAD has something to read.
        new Playlist.PlaylistLoader(saved).save(context, "load.json");

        Intent loaded = only(run(intent("LOAD", "FILENAME", "load.json")), "PLAYLIST_LOADED");
        assertEquals("pl-1", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertTracks(saved, current());
        // The manager hands AudioService the same object it keeps as current.
        assertSame(current(), AudioService.playlist);
        assertEquals(PlaylistStatus.FRESH, status());
    }

    @Test
    public void expandThenSave() throws Exception {
        setCurrent(playlist());

        // SAVE_AFTER_EXPANDING makes one job produce two broadcasts, EXPANDED then SAVED, in that
        // order.
        List<Intent> got = run(put(intent("EXPAND", ARRAYS), "FILENAME", "expanded.json", "SAVE_AFTER_EXPANDING", true));
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : got)
            actions.add(broadcast.getAction());
        assertEquals(Arrays.asList(prefix + "broadcast.PLAYLIST_EXPANDED", prefix + "broadcast.PLAYLIST_SAVED"), actions);
        assertEquals("pl-1", got.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals("expanded.json", got.get(1).getStringExtra(EXTRA + "FILENAME"));

        Playlist expanded = current();
        assertSame(expanded, AudioService.playlist);
        // Id, name and author come from the current playlist; only the tracks are replaced, the
        // two fixture tracks becoming the three from the arrays.
        assertEquals("pl-1", expanded.id);
        assertEquals("Morning", expanded.name);
        assertEquals("An author", expanded.author);
        // Arrays in the order of the asserted fields: titles, descriptions, files, track types;
        // track i takes entry i of each.
        String[][] arrays = {array(R.array.album_219934f9d4_titles), array(R.array.album_219934f9d4_descriptions),
                array(R.array.album_219934f9d4_files), array(R.array.album_219934f9d4_track_types)};
        assertEquals(3, expanded.tracks.size());
        for (int i = 0; i < 3; i++) {
            AudioItem track = expanded.tracks.get(i);
            assertEquals(Arrays.asList(arrays[0][i], arrays[1][i], arrays[2][i], arrays[3][i]),
                    Arrays.asList(track.title, track.description, track.path, track.trackType));
        }
        // Reading the saved file back checks that it holds the expanded tracks, not the fixture's.
        Playlist.PlaylistLoader file = new Playlist.PlaylistLoader();
        file.open(context, "expanded.json");
        assertTracks(expanded, file.read(context));
        assertEquals(PlaylistStatus.SAVED, status());
    }

    @Test
    public void save() throws Exception {
        Playlist saved = playlist();
        setCurrent(saved);

        Intent done = only(run(intent("SAVE", "FILENAME", "saved.json")), "PLAYLIST_SAVED");
        assertEquals("saved.json", done.getStringExtra(EXTRA + "FILENAME"));
        assertEquals(PlaylistStatus.SAVED, status());

        // Clearing the current playlist makes the LOAD that follows depend on the file alone.
        setCurrent(null);
        only(run(intent("LOAD", "FILENAME", "saved.json")), "PLAYLIST_LOADED");
        assertTracks(saved, current());
    }

    // The host hands CANCEL to onStartCommand while the worker still has the LOAD or EXPAND before it.
    @Test
    public void cancel() throws Exception {
        new Playlist.PlaylistLoader(playlist()).save(context, "cancel.json");
        // LOAD and CANCEL both reach onStartCommand before the paused worker runs, so the load is
        // cancelled and only ERROR is broadcast, with CANCELLED_LOADING.
        assertStatus(only(run(intent("LOAD", "FILENAME", "cancel.json"), intent("CANCEL")), "ERROR"),
                PlaylistStatus.CANCELLED_LOADING);

        setCurrent(playlist());
        assertStatus(only(run(intent("EXPAND", ARRAYS), intent("CANCEL")), "ERROR"), PlaylistStatus.CANCELLED_EXPANDING);
        // A cancelled expansion leaves the current playlist's two fixture tracks in place.
        assertEquals(2, current().tracks.size());
    }

    @Test
    public void errors() throws Exception {
        // A missing file gives PLAYLIST_NOT_LOADED with NOT_FOUND, not ERROR; LOAD without
        // FILENAME gives ERROR with ERROR_LOADING.
        assertStatus(only(run(intent("LOAD", "FILENAME", "missing.json")), "PLAYLIST_NOT_LOADED"),
                PlaylistStatus.NOT_FOUND);
        assertStatus(only(run(intent("LOAD")), "ERROR"), PlaylistStatus.ERROR_LOADING);

        try (OutputStream out = context.openFileOutput("stale.json", Context.MODE_PRIVATE)) {
            // A timestamp of 1 is far older than the 60000 ms allowed below, so the file is judged
            // STALE.
            out.write("{\"timestamp\":1,\"id\":\"pl-1\",\"tracks\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        assertStatus(only(run(intent("LOAD", "FILENAME", "stale.json", "MAX_AGE_MILLISECS", 60000L)),
                "PLAYLIST_NOT_LOADED"), PlaylistStatus.STALE);
        assertNull(current());

        // EXPAND with no current playlist, cleared in setUp and not set by the stale LOAD, ends in
        // ERROR_EXPANDING.
        assertStatus(only(run(intent("EXPAND", ARRAYS)), "ERROR"), PlaylistStatus.ERROR_EXPANDING);
    }

    /**
     * Two-track fixture with id pl-1, name Morning and an author; EXPAND turns it into three
     * tracks.
     */
    private static Playlist playlist() {
        Playlist playlist = new Playlist("pl-1", "Morning");
        playlist.author = "An author";
        playlist.tracks.add(new AudioItem("One", "First", "one.mp3", "voice"));
        playlist.tracks.add(new AudioItem("Two", "Second", "two.mp3", "music"));
        return playlist;
    }

    private String[] array(int id) {
        return context.getResources().getStringArray(id);
    }

    private Intent intent(String action, Object... extras) {
        // Explicit intent to this manager, with the action under its prefix and the extras under
        // EXTRA.
        return put(new Intent(prefix + "action." + action).setClass(context, manager), extras);
    }

    /**
     * Extras come as key, value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
     * Each value is unboxed so the matching putExtra overload stores a String, long, int or
     * boolean. A value that is not a String, Long or Integer is cast to Boolean.
     */
    private static Intent put(Intent intent, Object... extras) {
        for (int i = 0; i < extras.length; i += 2) {
            String key = EXTRA + extras[i];
            Object value = extras[i + 1];
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Long) intent.putExtra(key, (long) (Long) value);
            else if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
            else intent.putExtra(key, (boolean) (Boolean) value);
        }
        return intent;
    }

    // Plays the host: creates the service, hands it every intent through onStartCommand while its worker waits,
    // lets the worker handle them, delivers the local broadcasts, then destroys the service.
    private List<Intent> run(Intent... intents) {
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String broadcast : BROADCASTS)
            filter.addAction(prefix + "broadcast." + broadcast);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(receiver, filter);

        ServiceController<? extends Service> controller = Robolectric.buildService(manager).create();
        // mServiceLooper is IntentService's worker looper, read by reflection.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        // Pausing the worker queues every intent, so CANCEL reaches onStartCommand while LOAD or
        // EXPAND is still waiting.
        shadowOf(worker).pause();
        for (int i = 0; i < intents.length; i++)
            controller.withIntent(intents[i]).startCommand(0, i + 1);
        shadowOf(worker).idle();
        // The manager's local broadcasts arrive only once the main looper runs.
        shadowOf(getMainLooper()).idle();
        controller.destroy();
        // Unregistering keeps this receiver out of later runs, which share the one
        // LocalBroadcastManager.
        broadcasts.unregisterReceiver(receiver);
        return got;
    }

    /**
     * Asserts exactly one broadcast, with the expected action under this manager's prefix.
     */
    private Intent only(List<Intent> got, String broadcast) {
        assertEquals(1, got.size());
        assertEquals(prefix + "broadcast." + broadcast, got.get(0).getAction());
        return got.get(0);
    }

    private void assertStatus(Intent broadcast, PlaylistStatus expected) throws Exception {
        // The STATUS extra holds the enum's name; the status read back from the manager must match
        // it.
        assertEquals(expected.name(), broadcast.getStringExtra(EXTRA + "STATUS"));
        assertEquals(expected, status());
    }

    /**
     * Compares the id and each track's four fields, not the name or author.
     */
    private static void assertTracks(Playlist expected, Playlist actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.tracks.size(), actual.tracks.size());
        for (int i = 0; i < expected.tracks.size(); i++) {
            AudioItem want = expected.tracks.get(i), track = actual.tracks.get(i);
            assertEquals(Arrays.asList(want.title, want.description, want.path, want.trackType),
                    Arrays.asList(track.title, track.description, track.path, track.trackType));
        }
    }

    // The managers name their static current-playlist accessors and status reader differently.
    private Object call(List<String> names, Object... args) throws Exception {
        // Takes the first declared method whose name is listed and whose parameter count matches.
        // It is called with a null receiver, so it must be static, and setAccessible lets private
        // ones be called.
        for (Method method : manager.getDeclaredMethods())
            if (names.contains(method.getName()) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        throw new NoSuchMethodException(names + " in " + manager.getSimpleName());
    }

    private Playlist current() throws Exception {
        return (Playlist) call(Arrays.asList("getCurrentPlaylist", "getSharedPlaylist", "getLoadedPlaylist"));
    }

    private void setCurrent(Playlist playlist) throws Exception {
        call(Arrays.asList("setCurrentPlaylist", "setSharedPlaylist", "setLoadedPlaylist"), playlist);
    }

    private PlaylistStatus status() throws Exception {
        // The status reader is the one call here that takes a Context.
        return (PlaylistStatus) call(Arrays.asList("readStatus", "getStatus"), context);
    }
}
