/*
 * Carries the inputs of one beacon send: the ad, context, trigger type, host, sound state and
 * config, plus an enabled flag, timing and ratio values fixed at construction. The beacon, sent
 * flag and params map stay mutable so they can be filled in after construction.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.soundstate.SoundStateGroup;

import java.util.Map;

public class BeaconParams {
    public final ContextInfo context;
    public final Ad ad;
    public final BeaconType trigger;
    public final BeaconHost host;
    public final SoundStateGroup soundState;
    public final BeaconConfig config;
    public final boolean enabled;
    public final long delayMillis;
    public final long durationMillis;
    public final double ratio;

    /**
     * Not set by the constructor; the listeners in this package assign it right after obtaining
     * the params from createBeaconParams.
     */
    public AdBeacon beacon;
    public boolean sent;
    public Map<String, String> params;

    public BeaconParams(
            @NonNull Ad ad,
            @NonNull ContextInfo context,
            @NonNull BeaconType trigger,
            @NonNull BeaconHost host,
            @NonNull SoundStateGroup soundState,
            @NonNull BeaconConfig config,
            boolean enabled,
            long delayMillis,
            long durationMillis,
            double ratio) {
        this.context = context;
        this.ad = ad;
        this.trigger = trigger;
        this.host = host;
        this.soundState = soundState;
        this.config = config;
        this.enabled = enabled;
        this.delayMillis = delayMillis;
        this.durationMillis = durationMillis;
        this.ratio = ratio;
    }

}
