package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.MediaFormat;

import com.elvovia.ad.internal.movie.partialcache.MediaChunk;

import java.util.ArrayDeque;

public class AudioBuffer {
    // taken from the media cache, not yet decoded
    public final ArrayDeque<MediaChunk> chunks = new ArrayDeque<>();
    // decoded sound that the AudioTrack has not taken yet
    public final ArrayDeque<MediaChunk> pendingChunks = new ArrayDeque<>();
    public boolean ended;
    public long endTime;
    // the movie has audio
    public boolean hasData;
    public MediaFormat format;

    public boolean isBuffered(long position) {
        return !hasData || ended || endTime >= position;
    }
}
