/*
 * Holds an OMID ad session, its optional media events and the verification it belongs to, and
 * calls into them by reflection through OmidReflection, logging failures through the
 * ErrorReporter.
 */
package com.elvovia.ad.internal.omid;

import androidx.annotation.Nullable;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.util.CallResult;

// an OMID AdSession and its MediaEvents, both objects of the Open Measurement SDK
public class OmidSession {
    public final Verification verification;
    public final Object adSession;
    @Nullable
    public final Object mediaEvents;
    public final ErrorReporter errorReporter;

    public OmidSession(Verification verification, Object adSession, @Nullable Object mediaEvents,
            ErrorReporter errorReporter) {
        this.verification = verification;
        this.adSession = adSession;
        this.mediaEvents = mediaEvents;
        this.errorReporter = errorReporter;
    }

    public void startViewabilityMeasurement() {
        // Calls adSession.start(), which must be declared void; a different return type is
        // reported as an error and the method is not called.
        CallResult result = OmidReflection.invoke(OmidReflection.START, void.class, adSession);
        if (!result.success) {
            errorReporter.report(result.error.toErrorInfo());
        }
    }
}
