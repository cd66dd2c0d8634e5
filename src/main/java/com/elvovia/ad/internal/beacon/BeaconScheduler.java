/*
 * Builds one Beacon per impression, viewable impression and play-time condition of an ad, then
 * decides on each update call which of them fire. Update arms a beacon once the visible ratio
 * reaches its threshold and disarms it when visibility drops, and resetSuccession disarms armed
 * movie-clock beacons. Fired beacons are skipped by both methods. The quartile beacons are kept as
 * fields so PlayTimeListener can recognise them by equality.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconOrigin;
import com.elvovia.ad.internal.ad.beacon.TriggerType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconScheduler {
    public final List<Beacon> beacons;
    public final AdBeacon quarterBeacon;
    public final AdBeacon midBeacon;
    public final AdBeacon threeQuarterBeacon;

    /**
     * 広告のインプレッション、ビューアブルインプレッション、再生時間の各ビーコンを作成します。
     */
    public BeaconScheduler(
            @NonNull Ad ad,
            @NonNull ErrorReporter errorReporter,
            @NonNull ControllerRef controller) {
        // The impression and viewable impression beacons come first, followed by the play-time
        // beacons in set iteration order.
        final List<Beacon> beacons = new ArrayList<>();
        beacons.add(new Beacon(
                errorReporter,
                ad.impression.beacon,
                new ImpressionListener(this, controller),
                ad.adEvent));
        beacons.add(new Beacon(
                errorReporter,
                ad.viewableImpression.beacon,
                new ViewableImpressionListener(this, controller),
                ad.adEvent));
        // 同じbeaconが重複している可能性があるのでまずsetに入れる

        Set<AdBeacon> beaconSet = new HashSet<>();
        // Adding to a HashSet drops any ad beacon equal to a built-in one, so each distinct
        // condition gets one Beacon and one play-time callback.
        beaconSet.add(Beacons.startBeacon);
        beaconSet.add(Beacons.halfBeacon);
        beaconSet.add(Beacons.completeBeacon);
        beaconSet.addAll(ad.beacons());
        AdBeacon quarterBeacon = null;
        AdBeacon midBeacon = null;
        AdBeacon threeQuarterBeacon = null;
        // Quartile beacons exist only for movies with a positive duration; otherwise the three
        // fields stay null. Example: a 10000 ms movie gives positions 2500, 5000 and 7500.
        if ((ad.creativeType == CreativeType.MOVIE) && (ad.duration > 0)) {
            quarterBeacon = Beacons.quarterMovieBeacon(ad.duration);
            midBeacon = Beacons.midMovieBeacon(ad.duration);
            threeQuarterBeacon = Beacons.threeQuarterMovieBeacon(ad.duration);
            beaconSet.add(quarterBeacon);
            beaconSet.add(midBeacon);
            beaconSet.add(threeQuarterBeacon);
        }
        for (AdBeacon beacon : beaconSet) {
            beacons.add(new Beacon(
                    errorReporter, beacon, new PlayTimeListener(this, controller), ad.adEvent));
        }
        this.beacons = beacons;
        this.quarterBeacon = quarterBeacon;
        this.midBeacon = midBeacon;
        this.threeQuarterBeacon = threeQuarterBeacon;
    }

    /**
     * Fires the beacons whose conditions are met, given the movie position, the real time (both in
     * milliseconds) and the ratio of the ad that is visible.
     */
    public void update(long position, long time, double visibleRatio) {
        for (Beacon targetBeacon : beacons) {
            if (targetBeacon.fired) {
                continue;
            }
            AdBeacon beacon = targetBeacon.beacon;
            // succession runs on the movie clock for movie beacons
            long clock = beacon.origin == BeaconOrigin.MOVIE ? position : time;
            // Falling below the ratio disarms and clears progress, so a succession beacon needs an
            // unbroken stretch at or above its ratio.
            if (visibleRatio < beacon.ratio) {
                targetBeacon.armed = false;
                targetBeacon.accumulatedTime = 0L;
                continue;
            }
            if (!targetBeacon.armed) {
                targetBeacon.armed = true;
                // Arming records the current clock as the start of the stretch.
                targetBeacon.startTime = clock;
            }
            if (beacon.triggerType == TriggerType.SUCCESSION) {
                // Example: armed at 1000 and now at 3000 gives 2000, which fires a beacon whose
                // millis is 2000; a millis of 0 fires on the first update that arms it.
                targetBeacon.accumulatedTime = clock - targetBeacon.startTime;
                if (targetBeacon.accumulatedTime >= beacon.millis) {
                    targetBeacon.fire(position);
                }
            } else if (position >= beacon.millis) {
                targetBeacon.fire(position);
            }
        }
    }

    // Disarms armed movie beacons that have not fired; succession beacons also lose their accumulated time
    public void resetSuccession() {
        // Real-clock beacons keep their stretch; only movie beacons restart theirs on the next
        // update.
        for (Beacon targetBeacon : beacons) {
            if (targetBeacon.fired) {
                continue;
            }
            if (targetBeacon.beacon.origin != BeaconOrigin.MOVIE) {
                continue;
            }
            if (!targetBeacon.armed) {
                continue;
            }
            if (targetBeacon.beacon.triggerType == TriggerType.SUCCESSION){
                targetBeacon.accumulatedTime = 0L;
            }
            targetBeacon.armed = false;
        }
    }
}
