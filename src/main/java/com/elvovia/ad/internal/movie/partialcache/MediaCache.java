package com.elvovia.ad.internal.movie.partialcache;

import android.media.MediaFormat;

import java.util.ArrayDeque;

// the chunks that the loader has read and the player has not taken yet
public class MediaCache {
    public enum State {
        INIT,
        RECEIVED_METADATA,
    }

    public volatile State state = State.INIT;
    public final Object audioLock = new Object();
    public final ArrayDeque<MediaChunk> audioChunks = new ArrayDeque<>();
    public final Object videoLock = new Object();
    public final ArrayDeque<MediaChunk> videoChunks = new ArrayDeque<>();
    public final PartialCacheLoader loader;
    // null when the movie has no such track
    public MediaFormat audioFormat;
    public MediaFormat videoFormat;

    public MediaCache(PartialCacheLoader loader) {
        this.loader = loader;
    }
}
