/*
 * Events delivered to the app's listener: impression and viewable impression.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconEvent {
    IMPRESSION,
    VIEWABLE_IMPRESSION,
}
