package com.elvovia.ad.internal.movie.partialcache;

import com.elvovia.ad.internal.AdError;

public interface PartialCacheLoader {
    void prepare();

    interface Listener {
        // the media cache has the tracks' formats and its first chunks
        void onMetadataLoaded();

        void onChunkLoaded();

        void onError(AdError error);
    }
}
