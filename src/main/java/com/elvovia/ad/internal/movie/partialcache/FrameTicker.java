/*
 * Adds a base position to the animator's total elapsed time on each frame; frames are ignored
 * unless active is set, and ticking records that a frame arrived.
 */
package com.elvovia.ad.internal.movie.partialcache;

import android.animation.TimeAnimator;

// the playback clock: each frame of its animator gives the listener the position
public class FrameTicker implements TimeAnimator.TimeListener {
    public interface Listener {
        void onFrame(long position);
    }

    public final Listener listener;
    public boolean ticking;
    public boolean active;
    public long basePosition;
    public long elapsed;
    public TimeAnimator animator;

    public FrameTicker(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        if (active) {
            ticking = true;
            elapsed = totalTime;
            // totalTime counts from the animator's start, e.g. base 2000 and 500 ms elapsed give
            // position 2500.
            listener.onFrame(basePosition + elapsed);
        }
    }
}
