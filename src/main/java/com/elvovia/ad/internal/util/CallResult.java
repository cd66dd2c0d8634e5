/*
 * Pairs a success flag with an optional AdError, stored as given without checking that they agree.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;

public class CallResult {
    public final boolean success;
    @Nullable
    public final AdError error;

    public CallResult(boolean success, @Nullable AdError error) {
        this.success = success;
        this.error = error;
    }
}
