/*
 * Makes sure the movie file is in the cache store's storage, downloading it whole on first use,
 * then reads its samples in batches into a MediaCache. All work runs on a HandlerThread of its
 * own. prepare posts open; on success it reads a first batch and calls onMetadataLoaded, and on
 * failure it calls onError. loadMore posts one more batch and then calls onChunkLoaded. stop
 * clears pending work and returns the cache to INIT, so a later prepare reopens the stored file
 * from the start.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.http.movcache.MovieCacheRequest;
import com.elvovia.ad.internal.storage.StorageEntry;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Caches the movie in the cache store's storage, fetching it once, and reads its samples with
 * android's MediaExtractor, on a thread of its own.
 */
public class PartialCacheLoaderImpl implements PartialCacheLoader, ChunkLoader {
    // samples read by each loadMore
    public static final int BATCH_SIZE = 8;

    public final ErrorReporter errorReporter;
    public final CacheStore cache;
    public final MovieCacheRequest movieCacheRequest;
    public final Listener listener;
    public final MediaCache mediaCache = new MediaCache(this);
    public final Handler handler;
    /**
     * One 1 MiB buffer is reused for every sample, so each chunk copies its bytes out before the
     * next read.
     */
    public final ByteBuffer sampleBuffer = ByteBuffer.allocate(1 << 20);
    public MediaExtractor extractor;
    /**
     * -1 when no audio track was found. read uses it to route samples and to decide whether the
     * audio queue gets an end chunk.
     */
    public int audioTrack;
    // the last timestamp read of the audio and the video track
    public final long[] endTimes = new long[2];
    /**
     * Guarded by this object's monitor. It is true from a loadMore call until that batch is read
     * or stop runs.
     */
    public boolean loading;

    public PartialCacheLoaderImpl(
            ErrorReporter errorReporter, CacheStore cache, AppContext appContext,
            MovieCacheRequest movieCacheRequest, Listener listener, Looper playerLooper) {
        this.errorReporter = errorReporter;
        this.cache = cache;
        this.movieCacheRequest = movieCacheRequest;
        this.listener = listener;
        // The thread is started here and its looper backs handler, so posted opens and reads run
        // one at a time in post order.
        HandlerThread thread = new HandlerThread(PartialCacheLoaderImpl.class.getName());
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    @Override
    public void prepare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // onMetadataLoaded comes only after the first batch is queued, so the listener
                // finds formats and chunks already in place.
                AdError error = open();
                if (error != null) {
                    listener.onError(error);
                } else {
                    read();
                    listener.onMetadataLoaded();
                }
            }
        });
    }

    @Nullable
    public AdError open() {
        // Errors from fileExists and saveData are returned as they are. A download IOException
        // becomes PARTIAL_CACHE_LOADER_DOWNLOAD_FAILED with the URL.
        StorageEntry entry = new StorageEntry(cache.storage, movieCacheRequest.key, errorReporter);
        Result<Boolean> exists = entry.storage.fileExists(entry.name);
        if (!exists.isSuccess) {
            return exists.error;
        }
        if (!exists.value) {
            byte[] movie;
            // The whole movie is read into memory before saveData, so a failed download returns
            // before anything is stored.
            try (InputStream in = new URL(movieCacheRequest.url).openStream()) {
                movie = in.readAllBytes();
            } catch (IOException e) {
                return new AdError(AdErrorCode.PARTIAL_CACHE_LOADER_DOWNLOAD_FAILED,
                        movieCacheRequest.url, e, null);
            }
            VoidResult saved = entry.storage.saveData(entry.name, movie);
            if (!saved.isSuccess) {
                return saved.error;
            }
        }
        // Queues and formats are cleared before a new extractor opens, so a reopen after stop does
        // not mix old chunks with samples read again from the start.
        synchronized (mediaCache.audioLock) {
            mediaCache.audioChunks.clear();
        }
        synchronized (mediaCache.videoLock) {
            mediaCache.videoChunks.clear();
        }
        mediaCache.audioFormat = null;
        mediaCache.videoFormat = null;
        audioTrack = -1;
        try {
            if (extractor != null) {
                extractor.release();
            }
            extractor = new MediaExtractor();
            extractor.setDataSource(entry.storage.getFile(entry.name).getPath());
            // Only the first audio and the first video track reach selectTrack; any other track
            // hits continue. For tracks [video, audio, audio], tracks 0 and 1 are selected and
            // audioTrack is 1.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mediaCache.audioFormat == null && mime.startsWith("audio/")) {
                    mediaCache.audioFormat = format;
                    audioTrack = i;
                } else if (mediaCache.videoFormat == null && mime.startsWith("video/")) {
                    mediaCache.videoFormat = format;
                } else {
                    continue;
                }
                extractor.selectTrack(i);
            }
        } catch (Exception e) {
            return new AdError(AdErrorCode.PARTIAL_CACHE_LOADER_EXTRACTOR_FAILED,
                    movieCacheRequest.url, e, null);
        }
        // Written last, so the volatile state change follows the stored formats.
        mediaCache.state = MediaCache.State.RECEIVED_METADATA;
        return null;
    }

    // reads the next samples; after the last one, each track gets a last chunk
    public void read() {
        // Reads up to 8 samples. A null extractor means the end was already reached, so later
        // calls add nothing.
        for (int n = 0; n < BATCH_SIZE && extractor != null; n++) {
            int track = extractor.getSampleTrackIndex();
            // A negative index means no samples are left. Each queue gets an empty isLast chunk
            // stamped with its last timestamp; the video queue gets one unconditionally, the audio
            // queue only when an audio track exists.
            if (track < 0) {
                if (audioTrack >= 0) {
                    add(true, new MediaChunk(endTimes[0], true, new byte[0]));
                }
                add(false, new MediaChunk(endTimes[1], true, new byte[0]));
                extractor.release();
                extractor = null;
                return;
            }
            sampleBuffer.clear();
            // The array is sized by readSampleData's return value, and rewind lets get copy from
            // the buffer's start.
            byte[] data = new byte[extractor.readSampleData(sampleBuffer, 0)];
            sampleBuffer.rewind();
            sampleBuffer.get(data);
            // getSampleTime is in microseconds, so 1,500,000 becomes 1500 ms. Samples not from
            // audioTrack go to the video queue.
            add(track == audioTrack, new MediaChunk(extractor.getSampleTime() / 1000, false, data));
            extractor.advance();
        }
    }

    public void add(boolean audio, MediaChunk chunk) {
        // Each queue has its own lock. endTimes is written outside it, from read on the loader
        // thread.
        synchronized (audio ? mediaCache.audioLock : mediaCache.videoLock) {
            (audio ? mediaCache.audioChunks : mediaCache.videoChunks).addLast(chunk);
        }
        endTimes[audio ? 0 : 1] = chunk.timestamp;
    }

    @Override
    public void loadMore() {
        // A call made while a batch is still pending returns without posting another.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                read();
                // loading is cleared before onChunkLoaded, so a loadMore made from that callback
                // is posted.
                synchronized (PartialCacheLoaderImpl.this) {
                    loading = false;
                }
                listener.onChunkLoaded();
            }
        });
    }

    // drops what is pending; prepare starts again from the cached movie
    public void stop() {
        // Removes queued prepare and loadMore runnables; one that is already running still
        // finishes.
        handler.removeCallbacksAndMessages(null);
        mediaCache.state = MediaCache.State.INIT;
        synchronized (this) {
            loading = false;
        }
    }
}
