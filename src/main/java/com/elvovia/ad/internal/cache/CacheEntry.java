/*
 * One cache state passed to CacheStore listeners, holding the media config.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.media_config.MediaConfig;

public class CacheEntry {
    public final MediaConfig mediaConfig;

    public CacheEntry(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }
}
