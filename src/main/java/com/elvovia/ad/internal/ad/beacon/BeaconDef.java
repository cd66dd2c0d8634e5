/*
 * Ties an AdBeacon trigger condition to its BeaconType, IMPRESSION or VIMP.
 */
package com.elvovia.ad.internal.ad.beacon;

public class BeaconDef {
    public final AdBeacon beacon;
    public final BeaconType beaconType;

    public BeaconDef(AdBeacon beacon, BeaconType beaconType) {
        this.beacon = beacon;
        this.beaconType = beaconType;
    }
}
