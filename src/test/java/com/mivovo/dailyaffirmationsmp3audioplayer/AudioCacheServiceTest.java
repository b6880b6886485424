/*
 * Exercises AudioCacheService's download, cancel, delete, save, load, merge and eviction jobs,
 * both through its bound object and through started-service intents. A loopback HttpServer serves
 * the audio. setUp creates and binds the service under test directly. deliver picks up any further
 * service intents the app starts, building each service once and passing it its intents. await
 * repeats that together with idling the main looper until a condition holds, failing after 10 s. A
 * LocalBroadcastManager receiver collects the service's broadcasts in received, which tests search
 * by action and clear between phases.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import static android.os.Looper.getMainLooper;
import static com.mivovo.dailyaffirmationsmp3audioplayer.AudioCacheService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.mivovo.dailyaffirmationsmp3audioplayer.CacheItem.CacheState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * AudioCacheService's jobs, driven as a client would, against a loopback HTTP server; the test plays the
 * system's part of creating started services and delivering their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Twenty thousand zero bytes served as every audio body; cached files are compared against it.
     */
    private static final byte[] AUDIO = new byte[20000];
    /**
     * The bound cache service is stored under its own class name, so deliver hands started intents
     * to that same instance instead of building a second one.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final List<Intent> received = new ArrayList<>();
    /**
     * streaming opens once the slow handler has sent half the body; resume lets it send the rest.
     */
    private final CountDownLatch streaming = new CountDownLatch(1), resume = new CountDownLatch(1);
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private Application app;
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else try (OutputStream out = exchange.getResponseBody()) {
                // The full 20000-byte length is declared even for the slow path, which sends it as
                // two halves of 10000.
                exchange.sendResponseHeaders(200, AUDIO.length);
                if (path.startsWith("/slow")) {  // half, then the rest once the test resumes it
                    out.write(AUDIO, 0, AUDIO.length / 2);
                    out.flush();
                    streaming.countDown();
                    resume.await();
                    out.write(AUDIO, AUDIO.length / 2, AUDIO.length / 2);
                } else out.write(AUDIO);
            } catch (InterruptedException e) { /* the test ended */ }
            exchange.close();
        });
        server.start();
        final IntentFilter filter = new IntentFilter();
        for (String action : new String[] {BROADCAST_ALREADY_IN_CACHE, BROADCAST_DOWNLOADED, BROADCAST_DELETED,
                BROADCAST_LOADED, BROADCAST_SAVED, BROADCAST_ERROR})
            filter.addAction(action);
        // A filter with categories matches intents whose categories all appear in it, so
        // broadcasts carrying the default category still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        service = startCacheService();
    }

    // LocalBroadcastManager is one for the JVM: no receiver may outlive its test.
    @After
    public void tearDown() {
        // Releases a slow handler still blocked on resume before the server stops.
        resume.countDown();
        server.stop(0);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        for (ServiceController<?> controller : services.values())
            controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private AudioCacheService startCacheService() {
        final ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class.getName(), controller);
        // onBind is called by hand; the ServiceBinder it returns yields the service object the
        // tests call.
        return ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
    }

    // The system's part: each started service is made once, then handed its intents in order.
    private void deliver() throws Exception {
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // drained.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            final String name = intent.getComponent().getClassName();
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
            // Every intent goes through startCommand with flags 0 and start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }

    // Delivers started services and runs the main looper until done holds, for at most 10 s.
    private void await(BooleanSupplier done) throws Exception {
        // The deadline is checked before each round; between rounds the thread sleeps 5 ms so the
        // server and download threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliver();
            // Idling the main looper delivers local broadcasts and anything the service posted.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Returns the first broadcast with that action, or null when none has arrived.
     */
    private Intent received(String action) {
        for (Intent intent : received)
            if (action.equals(intent.getAction()))
                return intent;
        return null;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Intent action(String name) {
        return new Intent(app, AudioCacheService.class)
                .setAction("com.mivovo.dailyaffirmationsmp3audioplayer.AudioCache.action." + name);
    }

    /**
     * Starts a download of a served path and waits until the service reports it downloaded;
     * returns its full URL.
     */
    private String download(String path) throws Exception {
        final String url = url(path);
        assertTrue(service.startDownload(url));
        await(() -> service.isDownloaded(url));
        return url;
    }

    @Test
    public void downloadsIntoCacheWithAutoplayThenAnswersAlreadyInCache() throws Exception {
        final String url = url("/track.mp3");
        final PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("autoplay"), PendingIntent.FLAG_IMMUTABLE);
        // With AUTOPLAY set, the test expects the given PendingIntent's broadcast once the
        // download ends.
        app.startService(action("DOWNLOAD").putExtra(EXTRA_FROM_URI, url)
                .putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUTOPLAY", true)
                .putExtra("com.mivovo.dailyaffirmationsmp3audioplayer.extra.AUTOPLAY_INTENT", autoplay));
        await(() -> received(BROADCAST_DOWNLOADED) != null);
        final String path = service.getPath(url);
        // The cached file lies under the service's cache directory and ends in .mp3.
        assertTrue(path.startsWith(service.getCacheDirectory()) && path.endsWith(".mp3"));
        assertEquals(path, received(BROADCAST_DOWNLOADED).getStringExtra(EXTRA_TO_PATH));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(service.isDownloaded(url));
        assertEquals("autoplay", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A second request for a cached URL is still accepted, but it is answered with
        // ALREADY_IN_CACHE and no service intent is queued.
        assertTrue(service.startDownload(url));
        await(() -> received(BROADCAST_ALREADY_IN_CACHE) != null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelStopsDownloadAndLeavesNoFile() throws Exception {
        final String url = url("/slow.mp3");
        assertTrue(service.startDownload(url));
        // Cancels only once half the body has arrived, so the download is mid-stream.
        await(() -> streaming.getCount() == 0);
        service.cancelDownload(url);
        // Delivers the cancel intent while the server still holds back the second half.
        deliver();
        // Lets the server finish; the download must still end as CANCELLED, with its partial file
        // gone.
        resume.countDown();
        await(() -> service.getItem(url).status == CacheState.CANCELLED);
        assertFalse(new File(service.getPath(url)).exists());
        assertFalse(service.isDownloaded(url));
    }

    @Test
    public void deleteRemovesCachedFile() throws Exception {
        final String url = download("/track.mp3");
        final String path = service.getPath(url);
        app.startService(action("DELETE").putExtra(EXTRA_FROM_URI, url));
        await(() -> received(BROADCAST_DELETED) != null);
        assertFalse(new File(path).exists());
        assertFalse(service.isDownloaded(url));
    }

    @Test
    public void savesCacheFileAndLoadsItIntoFreshService() throws Exception {
        service.switchCache("saved.cache");
        final String url = download("/track.mp3");
        // A download that ends saves the current cache file by itself; clearing the list then
        // makes the next SAVED come from the explicit SAVE_CACHE.
        await(() -> received(BROADCAST_SAVED) != null);  // saved when the download ended
        received.clear();
        app.startService(action("SAVE_CACHE"));
        await(() -> received(BROADCAST_SAVED) != null);
        assertTrue(app.getFileStreamPath("saved.cache").exists());

        // Destroys the old service and empties the in-memory copy under that name, so the fresh
        // service must read the file.
        services.remove(AudioCacheService.class.getName()).destroy();
        AudioCacheService.putCache("saved.cache", null);  // as in a new process
        service = startCacheService();
        service.switchCache("saved.cache");
        // Switching to the name reads the saved file and broadcasts LOADED.
        await(() -> received(BROADCAST_LOADED) != null);
        assertTrue(service.isDownloaded(url));
    }

    @Test
    public void downloadEndingAfterSwitchIsRecordedInItsOwnCacheFile() throws Exception {
        service.switchCache("a.cache");
        final String url = url("/track.mp3");
        assertTrue(service.startDownload(url));
        // Switches before the download can end; its result is expected in a.cache, not in b.cache.
        service.switchCache("b.cache");
        await(() -> received(BROADCAST_DOWNLOADED) != null && received(BROADCAST_SAVED) != null);
        assertFalse(service.isTracked(url));
        // Read straight from the file, apart from whatever cache the service now holds.
        assertTrue(AudioCacheMap.read(app, "a.cache").isDownloaded(url));
        service.switchCache("a.cache");
        assertTrue(service.isDownloaded(url));
    }

    @Test
    public void mergesOldCacheFileIntoCurrentAndDeletesIt() throws Exception {
        service.switchCache("old.cache");
        final String url = download("/track.mp3");
        // After the switch the URL is no longer tracked by the current cache, only recorded in
        // old.cache.
        service.switchCache("new.cache");
        await(() -> received(BROADCAST_SAVED) != null);
        assertFalse(service.isTracked(url));
        // Merging brings old.cache's entries into the current cache and deletes the file,
        // broadcasting DELETED.
        service.mergeAndDelete("old.cache");
        await(() -> received(BROADCAST_DELETED) != null);
        assertTrue(service.isDownloaded(url));
        assertFalse(app.getFileStreamPath("old.cache").exists());
    }

    @Test
    public void htmlAnswerOrHttpErrorEndsInErrorWithoutFile() throws Exception {
        // Each pair is a path and text expected in the error message: an HTML answer and a 404.
        for (String[] answer : new String[][] {{"/page.html", "text/html"}, {"/missing.mp3", "HTTP 404"}}) {
            final String url = url(answer[0]);
            received.clear();
            assertTrue(service.startDownload(url));
            await(() -> received(BROADCAST_ERROR) != null);
            assertTrue(received(BROADCAST_ERROR).getStringExtra(EXTRA_ERROR_MESSAGE).contains(answer[1]));
            // EXTRA_FILE carries the URL that failed.
            assertEquals(url, received(BROADCAST_ERROR).getStringExtra(EXTRA_FILE));
            assertEquals(CacheState.ERROR, service.getItem(url).status);
            assertFalse(new File(service.getPath(url)).exists());
        }
    }

    @Test
    public void offlineDownloadIsRefused() {
        // Reports a disconnected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline, startDownload returns false without tracking the URL or starting a service, and
        // the service leaves the foreground.
        assertFalse(service.startDownload(url("/track.mp3")));
        assertFalse(service.isTracked(url("/track.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void loadingMissingCacheFileReportsError() throws Exception {
        app.startService(action("LOAD_CACHE").putExtra(EXTRA_FILENAME, "missing.cache"));
        await(() -> received(BROADCAST_ERROR) != null);
    }

    @Test
    public void evictionPastMaxSizeDeletesLeastRecentlyUsedFile() throws Exception {
        final String url = download("/track.mp3");
        final String path = service.getPath(url);
        // With a default size of N, these N queued entries plus the downloaded one make N + 1, one
        // past the limit; the downloaded entry, the oldest, is the one removed.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize(); i++)
            service.setStatus(url("/" + i + ".mp3"), CacheState.QUEUED);
        await(() -> received(BROADCAST_DELETED) != null);
        assertFalse(service.isTracked(url));
        // The first queued entry survives, so only the oldest entry was dropped.
        assertTrue(service.isTracked(url("/0.mp3")));
        assertFalse(new File(path).exists());
    }
}
