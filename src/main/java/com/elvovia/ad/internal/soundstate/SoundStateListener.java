/*
 * Keeps a SoundStatePair whose second value follows the cache's media configuration. That value is
 * set from the configuration at construction and replaced on every cache change, while the first
 * value stays as given. Each update swaps in a new pair while holding `lock`.
 */
package com.elvovia.ad.internal.soundstate;

import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheListener;
import com.elvovia.ad.internal.media_config.MediaConfig;

// キャッシュのメディア設定に従って状態を更新する
public class SoundStateListener implements CacheListener {

    public final Object lock = new Object();
    public SoundStatePair state;

    @Override
    public void onCacheChanged(CacheEntry cacheEntry) {
        // The conversion runs outside the lock, so only the swap of the pair is guarded.
        SoundStateValue secondary = mediaConfigToState(cacheEntry.mediaConfig);
        synchronized (lock) {
            // Builds a new pair rather than changing the old one, carrying over the previous first
            // value.
            state = new SoundStatePair(state.first, secondary);
        }
    }

    public SoundStateListener(SoundStateValue primary, MediaConfig mediaConfig) {
        state =
                new SoundStatePair(
                        primary, mediaConfigToState(mediaConfig));
    }

    /**
     * A null config maps to UNSPECIFIED. Otherwise soundEnabled selects ENABLED or DISABLED.
     */
    public static SoundStateValue mediaConfigToState(MediaConfig mediaConfig) {
        if (mediaConfig == null) {
            return SoundStateValue.UNSPECIFIED;
        }
        return mediaConfig.soundEnabled ? SoundStateValue.ENABLED : SoundStateValue.DISABLED;
    }
}
