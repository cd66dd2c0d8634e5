/*
 * Wraps a single timing value counted in whole seconds.
 */
package com.elvovia.ad.internal.ad;

public class AdTiming {
    public final int seconds;

    public AdTiming(int seconds) {
        this.seconds = seconds;
    }
}
