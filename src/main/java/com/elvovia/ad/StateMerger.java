/*
 * Returns the first argument that isn't UNSPECIFIED, so earlier values take priority; with none
 * specified, or no arguments at all, the result is UNSPECIFIED.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.soundstate.SoundStateValue;

public class StateMerger {
    // the first value that is specified
    public static SoundStateValue merge(SoundStateValue... values) {
        for (SoundStateValue value : values) {
            if (value != SoundStateValue.UNSPECIFIED) {
                return value;
            }
        }
        return SoundStateValue.UNSPECIFIED;
    }
}
