package com.elvovia.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Await {
    // runs the main looper, moving the clock by the step each round, until the condition holds
    public static void until(long stepMillis, BooleanSupplier condition) throws InterruptedException {
        // A condition that already holds returns at once without idling.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Gives up after 3001 rounds.
            if (i > 3000) {
                throw new AssertionError("timed out");
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
            shadowOf(Looper.getMainLooper()).idle();
            // Lets other threads progress between rounds.
            Thread.sleep(2);
        }
    }
}
