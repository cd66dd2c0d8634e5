package com.elvovia.ad.internal.movie.partialcache;

// one sample of a track
public class MediaChunk {
    // milliseconds
    public final long timestamp;
    // the track's end; it has no data
    public final boolean isLast;
    public final byte[] data;

    public MediaChunk(long timestamp, boolean isLast, byte[] data) {
        this.timestamp = timestamp;
        this.isLast = isLast;
        this.data = data;
    }
}
