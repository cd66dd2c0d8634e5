/*
 * Bundles an optional ad, context info, an AdError and optional sound state with a playback
 * position and an optional timestamp. The second constructor takes both the ad and the timestamp
 * from an AppContext, leaving both null when no AppContext is given.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.soundstate.SoundStateGroup;

public class BeaconSource {
    @Nullable
    public final Ad ad;
    @NonNull
    public final ContextInfo context;
    @NonNull
    public final AdError controller;
    @Nullable
    public final SoundStateGroup soundState;
    /**
     * The position is a primitive and always present, while the timestamp may be null.
     */
    public final long position;
    @Nullable
    public final Long timestamp;

    public BeaconSource(
            @Nullable Ad ad,
            @NonNull ContextInfo context,
            @NonNull AdError controller,
            @Nullable SoundStateGroup soundState,
            long position,
            @Nullable Long timestamp) {
        this.ad = ad;
        this.context = context;
        this.controller = controller;
        this.soundState = soundState;
        this.position = position;
        this.timestamp = timestamp;
    }

    public BeaconSource(
            @Nullable AppContext appContext,
            @NonNull ContextInfo context,
            @NonNull AdError controller,
            @Nullable SoundStateGroup soundState,
            long position) {
        // appContext.timestamp() is only called when appContext is non-null, so a null context
        // yields a null ad and a null timestamp instead of an exception.
        this(
                appContext != null ? appContext.ad : null,
                context,
                controller,
                soundState,
                position,
                appContext != null ?appContext.timestamp() : null);
    }
}
