package com.elvovia.ad.internal.beacon;

// the ad slot's beacon settings
public class BeaconConfig {
    public final String slotId;

    public BeaconConfig(String slotId) {
        this.slotId = slotId;
    }
}
