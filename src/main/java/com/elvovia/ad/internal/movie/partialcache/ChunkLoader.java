package com.elvovia.ad.internal.movie.partialcache;

public interface ChunkLoader {
    // reads more chunks into the media cache, off the caller's thread
    void loadMore();
}
