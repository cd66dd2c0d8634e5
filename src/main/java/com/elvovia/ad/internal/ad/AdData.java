/*
 * Pairs an ad's optional timing and optional config; either may be null.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.Nullable;

public class AdData {
    @Nullable
    public final AdTiming timing;
    @Nullable
    public final AdConfig config;

    public AdData(@Nullable AdTiming timing, @Nullable AdConfig config) {
        this.timing = timing;
        this.config = config;
    }
}
