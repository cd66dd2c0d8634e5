/*
 * Carries an error code with an optional message, exception and nested AdError, so errors can wrap
 * one another and still be flattened into one log line.
 */
package com.elvovia.ad.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdError {
    @NonNull
    public final AdErrorCode code;
    @Nullable
    public final String message;
    @Nullable
    public final Throwable cause;
    @Nullable
    public final AdError inner;

    public AdError(@NonNull AdErrorCode code) {
        this(code, null, null, null);
    }

    public AdError(@NonNull AdErrorCode code, @Nullable String message) {
        this(code, message, null, null);
    }

    public AdError(
            @NonNull AdErrorCode code,
            @Nullable String message,
            @Nullable Throwable cause,
            @Nullable AdError inner) {
        this.code = code;
        this.message = message;
        this.cause = cause;
        this.inner = inner;
    }

    // the text that ErrorReporter.report takes
    public String toErrorInfo() {
        // Recursion into inner nests each wrapped error in braces, and null parts are left out;
        // e.g. code BEACON_SENDER_REQUEST_FAILED with message m and an inner error of the same
        // code gives "code: BEACON_SENDER_REQUEST_FAILED, message: m, inner: {code:
        // BEACON_SENDER_REQUEST_FAILED}".
        return "code: " + code.name()
                + (message != null ? ", message: " + message : "")
                + (cause != null ? ", cause: " + cause : "")
                + (inner != null ? ", inner: {" + inner.toErrorInfo() + "}" : "");
    }
}
