/*
 * valueless Result: isSuccess gives the outcome, and error is set only by failure.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;

public class VoidResult {
    public final boolean isSuccess;
    @Nullable
    public final AdError error;

    private VoidResult(boolean isSuccess, @Nullable AdError error) {
        this.isSuccess = isSuccess;
        this.error = error;
    }

    public static VoidResult success() {
        return new VoidResult(true, null);
    }

    /**
     * error is stored as given, so a null AdError still yields a failed result.
     */
    public static VoidResult failure(AdError error) {
        return new VoidResult(false, error);
    }
}
