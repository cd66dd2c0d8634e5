/*
 * Video chunks awaiting decoding plus end-of-track flags; clear empties the chunks and resets
 * ended and endTime but keeps format.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaFormat;

import com.elvovia.ad.internal.movie.partialcache.MediaChunk;

import java.util.ArrayDeque;

public class VideoBuffer {
    // taken from the media cache, not yet decoded
    public final ArrayDeque<MediaChunk> chunks = new ArrayDeque<>();
    public boolean ended;
    public long endTime;
    public MediaFormat format;

    public void clear() {
        chunks.clear();
        ended = false;
        endTime = 0L;
    }
}
