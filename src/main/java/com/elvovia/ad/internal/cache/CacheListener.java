/*
 * Callback that CacheStore.setEntry invokes, under its lock, with each new entry.
 */
package com.elvovia.ad.internal.cache;

public interface CacheListener {
    void onCacheChanged(CacheEntry cacheEntry);
}
