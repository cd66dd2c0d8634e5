package com.elvovia.ad.internal.ad.beacon;

// a tracking URL that is requested when the beacon fires
public class AdBeaconEntry {
    public final AdBeacon beacon;
    public final String target;

    public AdBeaconEntry(AdBeacon beacon, String target) {
        this.beacon = beacon;
        this.target = target;
    }
}
