/*
 * Which clock a beacon's timing counts on: real time or movie playback.
 */
package com.elvovia.ad.internal.ad.beacon;

public enum BeaconOrigin {
    REAL,
    MOVIE,
}
