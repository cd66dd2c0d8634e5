/*
 * Holds three separately set sound states plus a pair, and works out whether audio playback is
 * enabled by merging them. The pair's two values are merged first, and that result joins the other
 * three states in a second merge. The `enabled` field of the final merge is the answer.
 */
package com.elvovia.ad.internal.soundstate;

import com.elvovia.ad.StateMerger;

public class SoundStateGroup {
    public final SoundStateValue primaryState;

    public final SoundStateValue secondaryState;

    public final SoundStateValue tertiaryState;

    public final SoundStatePair pair;

    // 音声再生を有効にするか。
    public boolean isEnabled() {
        // The pair is merged into one value before it is passed in fourth place, after the three
        // individual states.
        return StateMerger.merge(
                        primaryState,
                        secondaryState,
                        tertiaryState,
                        StateMerger.merge(pair.first, pair.second))
                .enabled;
    }

    /**
     * Used when only the pair is known: it delegates to the four-argument constructor with all
     * three individual states set to UNSPECIFIED.
     */
    public SoundStateGroup(SoundStatePair pair) {
        this(
                SoundStateValue.UNSPECIFIED,
                SoundStateValue.UNSPECIFIED,
                SoundStateValue.UNSPECIFIED,
                pair);
    }

    public SoundStateGroup(
            SoundStateValue primaryState,
            SoundStateValue secondaryState,
            SoundStateValue tertiaryState,
            SoundStatePair pair) {
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
        this.tertiaryState = tertiaryState;
        this.pair = pair;
    }
}
