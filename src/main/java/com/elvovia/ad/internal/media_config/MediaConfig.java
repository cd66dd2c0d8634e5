/*
 * Media settings carried by CacheEntry: only whether sound is enabled.
 */
package com.elvovia.ad.internal.media_config;

public class MediaConfig {
    public final boolean soundEnabled;

    public MediaConfig(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
