/*
 * Holds a parsed ad: creative type, duration, impression report, the impression and
 * viewable-impression beacon definitions, and the play-time beacons, which come from typed
 * BeaconDefs and optional tracking-URL entries.
 */
package com.elvovia.ad.internal.ad;

import androidx.annotation.Nullable;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.AdBeaconEntry;
import com.elvovia.ad.internal.ad.beacon.BeaconDef;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    public final CreativeType creativeType;
    // milliseconds
    public final long duration;
    public final AdEvent adEvent;
    public final BeaconDef impression;
    public final BeaconDef viewableImpression;
    public final List<BeaconDef> beaconDefs;
    @Nullable
    public final List<AdBeaconEntry> beaconEntries;

    public Ad(
            CreativeType creativeType,
            long duration,
            AdEvent adEvent,
            BeaconDef impression,
            BeaconDef viewableImpression,
            List<BeaconDef> beaconDefs,
            @Nullable List<AdBeaconEntry> beaconEntries) {
        this.creativeType = creativeType;
        this.duration = duration;
        this.adEvent = adEvent;
        this.impression = impression;
        this.viewableImpression = viewableImpression;
        this.beaconDefs = beaconDefs;
        this.beaconEntries = beaconEntries;
    }

    // the ad's own play-time beacons
    public List<AdBeacon> beacons() {
        // Definitions come first, then entries, and beacons present in both are kept twice; e.g.
        // two defs and three entries give five beacons.
        List<AdBeacon> beacons = new ArrayList<>();
        for (BeaconDef def : beaconDefs) {
            beacons.add(def.beacon);
        }
        // A null beaconEntries means no entries.
        if (beaconEntries != null) {
            for (AdBeaconEntry entry : beaconEntries) {
                beacons.add(entry.beacon);
            }
        }
        return beacons;
    }

    @Nullable
    public BeaconDef findBeaconDef(AdBeacon beacon) {
        // Linear search by AdBeacon.equals, which compares origin, trigger type, millis and ratio;
        // the first match wins, null if none. Only beaconDefs are searched, not the entries or the
        // impression and viewableImpression definitions.
        for (BeaconDef def : beaconDefs) {
            if (def.beacon.equals(beacon)) {
                return def;
            }
        }
        return null;
    }
}
