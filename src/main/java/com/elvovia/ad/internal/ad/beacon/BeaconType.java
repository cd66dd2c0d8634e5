/*
 * Two kinds of BeaconDef, IMPRESSION and VIMP, telling definitions apart.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconType {
    IMPRESSION,
    VIMP,
}
