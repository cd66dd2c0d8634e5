package com.elvovia.ad.internal.ad.beacon;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * When a beacon fires: on the movie or the real clock, at a movie position or after the ad stayed
 * at least {@code ratio} visible for {@code millis} in a row.
 */
public class AdBeacon {
    @NonNull
    public final BeaconOrigin origin;
    @NonNull
    public final TriggerType triggerType;
    public final long millis;
    public final double ratio;

    public AdBeacon(
            @NonNull BeaconOrigin origin, @NonNull TriggerType triggerType, long millis, double ratio) {
        this.origin = origin;
        this.triggerType = triggerType;
        this.millis = millis;
        this.ratio = ratio;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdBeacon)) {
            return false;
        }
        AdBeacon other = (AdBeacon) o;
        return origin == other.origin && triggerType == other.triggerType
                && millis == other.millis && ratio == other.ratio;
    }

    @Override
    public int hashCode() {
        return Objects.hash(origin, triggerType, millis, ratio);
    }
}
