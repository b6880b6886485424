/*
 * Downloads a URI to a file on the IntentService worker thread, one request at a time, and reports
 * DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR as local broadcasts that repeat the
 * request's extras. A cancel intent is recorded in onStartCommand on the main thread, before it is
 * queued, so the download already running can see it. Before every read, the copy loop compares
 * the recorded cancel time for its URI with the request's own timestamp.
 */
package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Background service downloading a file over HTTP(S) to a local path, telling its progress by local broadcasts.
 */

public class FileDownloader extends IntentService {

    private static final String ACTION_CANCEL = "com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.action.CANCEL";
    private static final String BROADCAST_PREFIX = "com.mivovo.dailyaffirmationsmp3audioplayer.FileDownloader.broadcast.";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.ACCEPT_HEADER";
    private static final String EXTRA_TIMESTAMP = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.TIMESTAMP";
    private static final String EXTRA_OVERWRITE = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.OVERWRITE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.mivovo.dailyaffirmationsmp3audioplayer.extra.TOTAL_BYTES";

    // The time of the latest cancel by URI: it stops the downloads of that URI asked for before it.
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();
    private LocalBroadcastManager broadcaster;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later cancel replaces an earlier one for the same URI. ConcurrentHashMap is used
        // because this main-thread write is read by the worker thread.
        if (ACTION_CANCEL.equals(intent.getAction()))
            cancelTimes.put(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI), intent.getLongExtra(EXTRA_TIMESTAMP, 0));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The cancel was already recorded in onStartCommand, so when it reaches the queue there is
        // nothing left to do.
        if (ACTION_CANCEL.equals(intent.getAction()))
            return;
        final String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        final File file = new File(intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        // An existing file counts as downloaded without any network request unless OVERWRITE is
        // true.
        if (file.exists() && !intent.getBooleanExtra(EXTRA_OVERWRITE, false)) {
            broadcaster.sendBroadcast(reply("DOWNLOADED", intent));
            return;
        }
        broadcaster.sendBroadcast(reply("DOWNLOADING", intent));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " for " + from);
            final String type = connection.getContentType();
            final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            // Only the media type is compared: "audio/mpeg; charset=x" is checked as "audio/mpeg".
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim()))
                throw new IOException("Unacceptable type " + type + " for " + from);
            // getContentLength gives -1 when the length is unknown, so TOTAL_BYTES can be -1.
            final long total = connection.getContentLength();
            // A request with no timestamp uses 0, so any recorded cancel of its URI at 0 or later
            // stops it.
            final long requested = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
            boolean cancelled;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                long bytes = 0, reported = 0;
                int n;
                // Example: a download requested at 1000 is stopped before its next 8 KB read by a
                // cancel at 1500. A new request at 2000 is not stopped by that cancel, since 1500
                // < 2000.
                while (!(cancelled = isCancelled(from, requested)) && (n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    // reported starts at 0, so the first chunk always reports. After that there is
                    // at most one PROGRESS every 500 ms, and the last chunk may go unreported
                    // before DOWNLOADED.
                    if (System.currentTimeMillis() - reported >= 500) {
                        reported = System.currentTimeMillis();
                        broadcaster.sendBroadcast(reply("PROGRESS", intent)
                                .putExtra(EXTRA_PROGRESS_BYTES, bytes).putExtra(EXTRA_TOTAL_BYTES, total));
                    }
                }
            }
            // The streams are closed by now, so the partial file is deleted after its writer is
            // released.
            if (cancelled)
                file.delete();
            broadcaster.sendBroadcast(reply(cancelled ? "CANCELLED" : "DOWNLOADED", intent));
        } catch (IOException e) {
            // With OVERWRITE set, this also removes the earlier file, even when the error came
            // before any byte was written.
            file.delete();
            broadcaster.sendBroadcast(reply("ERROR", intent)
                    .putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage()));
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private boolean isCancelled(final String from, final long requested) {
        final Long cancelTime = cancelTimes.get(from);
        return cancelTime != null && cancelTime >= requested;
    }

    // A broadcast named name, carrying the extras of the request it answers.
    private Intent reply(final String name, final Intent request) {
        final Intent broadcast = new Intent(BROADCAST_PREFIX + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying all request extras lets receivers match the reply to its URI, path and
        // timestamp.
        return broadcast.putExtras(request);
    }
}
