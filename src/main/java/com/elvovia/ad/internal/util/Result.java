/*
 * wraps an outcome: a value on success or an AdError on failure, with isSuccess telling which
 * field to read.
 */
package com.elvovia.ad.internal.util;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;

public class Result<T> {
    public final boolean isSuccess;
    @Nullable
    public final T value;
    @Nullable
    public final AdError error;

    private Result(boolean isSuccess, @Nullable T value, @Nullable AdError error) {
        this.isSuccess = isSuccess;
        this.value = value;
        this.error = error;
    }

    /**
     * a null value is accepted here, so callers must test isSuccess rather than value.
     */
    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(AdError error) {
        return new Result<>(false, null, error);
    }
}
