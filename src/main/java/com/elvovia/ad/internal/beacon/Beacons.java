/*
 * Defines the built-in play-time beacons: three real-clock succession beacons that differ only in
 * their last constructor value (0.0, 0.5, 1.0), and factories for movie-position beacons at a
 * quarter, half and three quarters of a duration.
 */
package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconOrigin;
import com.elvovia.ad.internal.ad.beacon.TriggerType;

public class Beacons {
    public static final AdBeacon startBeacon = new AdBeacon(
            BeaconOrigin.REAL, TriggerType.SUCCESSION, 0, 0.0);
    public static final AdBeacon halfBeacon = new AdBeacon(
            BeaconOrigin.REAL, TriggerType.SUCCESSION, 0, 0.5);
    public static final AdBeacon completeBeacon = new AdBeacon(
            BeaconOrigin.REAL, TriggerType.SUCCESSION, 0, 1.0);

    /**
     * Integer division truncates: a 10001 ms duration gives 2500.
     */
    public static AdBeacon quarterMovieBeacon(long durationMillis) {
        return new AdBeacon(
                BeaconOrigin.MOVIE, TriggerType.MOVIE_POSITION, durationMillis/4, 0);
    }

    public static AdBeacon midMovieBeacon(long durationMillis) {
        return new AdBeacon(
                BeaconOrigin.MOVIE, TriggerType.MOVIE_POSITION, durationMillis/2, 0);
    }

    public static AdBeacon threeQuarterMovieBeacon(long durationMillis) {
        // Multiplies before dividing, so 10003 ms gives 7502 rather than the 7500 that dividing
        // first would give.
        return new AdBeacon(
                BeaconOrigin.MOVIE, TriggerType.MOVIE_POSITION, durationMillis*3/4, 0);
    }
}
