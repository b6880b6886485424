package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of an item's audio with MediaMetadataRetriever off the main thread, and answers on the main
 * thread: onTrackInfo with what it read, or onError then onTrackInfo(null) when the media could not be read.
 */
public class PlayerController extends AsyncTask<AudioItem, Void, TrackInfo2> {
    static final int ERROR_UNREADABLE = -1;

    interface MediaCallback {
        void onTrackInfo(TrackInfo2 trackInfo);

        void onError(String message, int code);
    }

    private final MediaCallback callback;
    private String errorMessage;

    PlayerController(MediaCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo2 doInBackground(AudioItem... items) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(items[0].path);
            return new TrackInfo2(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        } catch (RuntimeException e) {
            errorMessage = e.getMessage();
            return null;
        } finally {
            try { retriever.release(); }
            catch (IOException e) { /* released */ }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo2 trackInfo) {
        if (trackInfo == null)
            callback.onError(errorMessage, ERROR_UNREADABLE);
        callback.onTrackInfo(trackInfo);
    }
}
