/*
 * Optional per-ad setting: a stall timeout in milliseconds, null when not given.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.Nullable;

public class AdConfig {
    @Nullable
    public final Long stallTimeoutMillis;

    public AdConfig(@Nullable Long stallTimeoutMillis) {
        this.stallTimeoutMillis = stallTimeoutMillis;
    }
}
