/*
 * Tracks the firing state of one ad beacon. BeaconScheduler reads and updates its armed flag,
 * start time and accumulated time on each update, and fire marks it fired and passes the position
 * and beacon to its listener.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ad.AdEvent;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;

public class Beacon {
    public interface BeaconListener {
        void onBeacon(long position, @NonNull AdBeacon beacon);
    }

    @NonNull
    public final ErrorReporter errorReporter;
    @NonNull
    public final AdBeacon beacon;
    @NonNull
    public final AdEvent adEvent;
    @NonNull
    public final BeaconListener listener;

    /**
     * Clock value at which the beacon was last armed; accumulated time is measured from it.
     */
    public long startTime;
    public long accumulatedTime;
    public boolean fired;
    public boolean armed;

    public Beacon(
            @NonNull ErrorReporter errorReporter,
            @NonNull AdBeacon beacon,
            @NonNull BeaconListener beaconListener,
            @NonNull AdEvent adEvent) {
        this.errorReporter = errorReporter;
        this.beacon = beacon;
        this.listener = beaconListener;
        this.adEvent = adEvent;
        this.startTime = 0;
        this.accumulatedTime = 0;
        this.armed = false;
        this.fired = false;
    }

    /**
     * Sets fired before notifying, so the scheduler skips this beacon in later updates even if the
     * listener throws.
     */
    public final void fire(long position) {
        fired = true;
        listener.onBeacon(position, beacon);
    }
}
