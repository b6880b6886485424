/*
 * Drives each of the 14 album screens through Robolectric and Host, which creates the services a
 * screen starts and delivers their intents and main-looper posts. Every screen started is kept so
 * the teardown can close it. The playlist test starts each screen twice. The first start must
 * deliver an EXPAND and write the album's JSON file, and the second must deliver only a LOAD and
 * list the same tracks. The track-info tests seed the shadow metadata retriever and set the
 * AsyncTask executor to run the reader at once or hold it. They then read dialogs 2 and 3 and the
 * latest toast.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The 14 album screens, started through the host: the playlist is expanded and saved on the first start and
 * loaded on the second; a long press shows the track info through each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {
    /**
     * Each test runs every entry in turn; AppLauncher also reads this list.
     */
    static final List<Class<? extends AudioplayerActivity<?>>> SCREENS = Arrays.asList(
            Audioplayer_1586390684_219934f9d4.class, Audioplayer_1586390684_9b349561c7.class,
            Audioplayer_1586390684_b1d256a92c.class, Audioplayer_1586390685_181df455b1.class,
            Audioplayer_1586390685_d54fc05f12.class, Audioplayer_1586390686_0489487c35.class,
            Audioplayer_1586390686_3da93366ad.class, Audioplayer_1586390687_0795e2de7d.class,
            Audioplayer_1586390687_1ca213c545.class, Audioplayer_1586390687_f2845704cd.class,
            Audioplayer_1586390688_0eebdb33c5.class, Audioplayer_1586390688_6a71d48f74.class,
            Audioplayer_1586390689_b33bc614b5.class, Audioplayer_1586390689_cc319247e4.class);

    /**
     * Every controller built by start, in order, so closeScreens can take each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    // Closes the screens (their receivers stay in the one LocalBroadcastManager otherwise).
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : started)
            screen.pause().stop().destroy();
        // Clears the executor set through overrideExecutor in longPressAndAnswer, so it does not
        // carry into the next test.
        ShadowPausedAsyncTask.reset();
    }

    private AudioplayerActivity<?> start(Class<? extends AudioplayerActivity<?>> screen) {
        // setup() takes the screen through create, start and resume, so it has already started its
        // services when this returns; none of them has run yet.
        ActivityController<? extends AudioplayerActivity<?>> controller = Robolectric.buildActivity(screen).setup();
        started.add(controller);
        return controller.get();
    }

    private AudioplayerActivity<?> open(Class<? extends AudioplayerActivity<?>> screen) throws Exception {
        AudioplayerActivity<?> activity = start(screen);
        // Runs the services the screen started, so its playlist is in place before a test reads
        // tracks.
        Host.runServices();
        return activity;
    }

    private static String album(AudioplayerActivity<?> screen) {
        // The greedy .* eats up to the last underscore: Audioplayer_1586390684_219934f9d4 becomes
        // album_219934f9d4, the prefix of the screen's array and JSON file names.
        return screen.getClass().getSimpleName().replaceAll(".*_", "album_");
    }

    @Test
    public void firstStartExpandsAndSavesTheAlbumAndTheSecondLoadsIt() throws Exception {
        for (Class<? extends AudioplayerActivity<?>> screen : SCREENS) {
            AudioplayerActivity<?> first = start(screen);
            List<String> actions = Host.runServices();
            // Only the second delivered action is checked: on a first start it must be the
            // manager's EXPAND.
            assertTrue(screen.getSimpleName(), actions.get(1).endsWith(".PlaylistManager.action.EXPAND"));
            String album = album(first);
            // The titles array differs per screen, so it is looked up by name; the third listed
            // item must be its third title.
            int titles = first.getResources().getIdentifier(album + "_titles", "array", first.getPackageName());
            ListView list = first.getListView();
            assertEquals(3, list.getCount());
            assertEquals(first.getResources().getStringArray(titles)[2], list.getItemAtPosition(2));
            assertTrue(first.getFileStreamPath(album + ".json").exists());

            // A second screen of the same class finds the saved JSON, so exactly one action, a
            // LOAD, is delivered.
            AudioplayerActivity<?> second = start(screen);
            actions = Host.runServices();
            assertEquals(1, actions.size());
            assertTrue(actions.get(0).endsWith(".PlaylistManager.action.LOAD"));
            assertEquals(3, second.getListView().getCount());
            assertEquals(first.tracks.get(1).path, second.tracks.get(1).path);
        }
    }

    // Long-presses the first track and delivers what is posted now; returns dialog 2's text, null without it.
    private static String longPressAndAnswer(AudioplayerActivity<?> screen, Executor trackInfoReader) {
        // Runnable::run makes the reader finish inside the long press; a collecting executor holds
        // it back so the time limit can win.
        ShadowPausedAsyncTask.overrideExecutor(trackInfoReader);
        ListView list = screen.getListView();
        // Calls the listener directly, with no view, for position 0, the first track.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(shadowOf(screen).getDialogById(3).isShowing());
        // Runs what is due on the main looper without moving its clock, so the time limit has not
        // passed yet.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog2(screen);
    }

    private static String dialog2(AudioplayerActivity<?> screen) {
        Dialog dialog = shadowOf(screen).getDialogById(2);
        // getDialogById gives null when dialog 2 was never created.
        return dialog == null ? null : shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void trackInfoShowsTheTagsOfTheMediaInDialog2() throws Exception {
        for (Class<? extends AudioplayerActivity<?>> screen : SCREENS) {
            AudioplayerActivity<?> activity = open(screen);
            AudioItem item = activity.tracks.get(0);
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Artist");
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Calm Album");
            String text = longPressAndAnswer(activity, Runnable::run);
            assertNotNull(screen.getSimpleName(), text);
            // Artist and album must sit on consecutive lines of the message; no title, genre or
            // year was set.
            assertTrue(text, text.contains("Ann Artist\nCalm Album"));
            // Once answered, dialog 3 is gone, not just hidden.
            assertNull(shadowOf(activity).getDialogById(3));
            assertTrue(text, text.contains(item.path) || text.contains(item.description));
        }
    }

    @Test
    public void trackInfoOfMediaWithoutTagsShowsTheItemItself() throws Exception {
        for (Class<? extends AudioplayerActivity<?>> screen : SCREENS) {
            AudioplayerActivity<?> activity = open(screen);
            AudioItem item = activity.tracks.get(0);
            String text = longPressAndAnswer(activity, Runnable::run);
            assertNotNull(screen.getSimpleName(), text);
            assertTrue(text, text.contains(item.path) || text.contains(item.description));
            // Absent tags must not be printed as the word null.
            assertFalse(text, text.contains("null"));
        }
    }

    @Test
    public void unreadableMediaGivesTheToastAndKeepsTheMessage() throws Exception {
        for (Class<? extends AudioplayerActivity<?>> screen : SCREENS) {
            AudioplayerActivity<?> activity = open(screen);
            String path = activity.tracks.get(0).path;
            // Registered through a DataSource made from the path, so reading that path throws.
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("no audio in " + path));
            assertNull(longPressAndAnswer(activity, Runnable::run));
            assertNull(shadowOf(activity).getDialogById(3));
            assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            boolean kept = false;
            // Scans only the fields declared by the screen class itself for one holding the
            // exception's message.
            for (Field field : screen.getDeclaredFields())
                kept |= ("no audio in " + path).equals(field.get(activity));
            assertTrue(screen.getSimpleName(), kept);
        }
    }

    @Test
    public void trackInfoShowsTheItemWhenTheTimeLimitPassesFirst() throws Exception {
        for (Class<? extends AudioplayerActivity<?>> screen : SCREENS) {
            AudioplayerActivity<?> activity = open(screen);
            AudioItem item = activity.tracks.get(0);
            ShadowMediaMetadataRetriever.addMetadata(item.path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Late Artist");
            List<Runnable> unanswered = new ArrayList<>();
            assertNull(longPressAndAnswer(activity, unanswered::add));
            // Moves the main looper's clock by the limit so the timeout runs while the reader is
            // still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioplayerActivity.TRACK_INFO_TIME_LIMIT_MILLIS));
            String text = dialog2(activity);
            assertTrue(text, text.contains(item.path) || text.contains(item.description));
            // Lets the held reader finish late; its result must not replace the item text already
            // shown.
            unanswered.get(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.getSimpleName(), dialog2(activity).contains("Late Artist"));
        }
    }
}
