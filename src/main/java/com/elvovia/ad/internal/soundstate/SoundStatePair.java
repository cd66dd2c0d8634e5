/*
 * An immutable pair of two sound state values; an update builds a new pair.
 */
package com.elvovia.ad.internal.soundstate;

public class SoundStatePair {

    public final SoundStateValue first;
    public final SoundStateValue second;

    public SoundStatePair(SoundStateValue first, SoundStateValue second) {
        this.first = first;
        this.second = second;
    }
}
