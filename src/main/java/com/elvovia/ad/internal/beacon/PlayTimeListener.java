/*
 * Handles every play-time beacon fired by BeaconScheduler. With a loaded context it first drives
 * the OMID session: each built-in real-clock beacon starts viewability measurement for one
 * verification type, and each quartile beacon invokes the matching media event by reflection. It
 * then sends a controller beacon when the ad has a definition for the fired beacon, and sends each
 * ad beacon entry whose beacon equals it. Without a loaded context it reports an error with the
 * position.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.AdBeaconEntry;
import com.elvovia.ad.internal.ad.beacon.BeaconDef;
import com.elvovia.ad.internal.ad.third_party.VerificationType;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.omid.OmidReflection;
import com.elvovia.ad.internal.omid.OmidSession;
import com.elvovia.ad.internal.util.CallResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayTimeListener implements Beacon.BeaconListener {
    public final ControllerRef controller;
    public PlayTimeListener(@NonNull BeaconScheduler scheduler, @NonNull ControllerRef controller) {
        this.controller = controller;
    }

    @Override
    public void onBeacon(long position, @NonNull AdBeacon beacon) {
        AdController adController = (AdController) controller;
        AppContext appContext = adController.loadedContext.get();
        if (appContext == null) {
            adController.handleError(
                new AdError(AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_PLAY_TIME_BEACON),
                (int) position);
        } else {
            if (appContext.omidSession != null) {
                // The branches are checked in order and only the first equal beacon acts, so a
                // beacon equal to startBeacon never reaches the quartile checks.
                if (beacon.equals(Beacons.startBeacon)) {
                    // Example: a onePixel verification starts measuring at the start beacon, a
                    // viewable one at the half beacon and an other one at the complete beacon.
                    if (appContext.omidSession.verification.type == VerificationType.onePixel) {
                        appContext.omidSession.startViewabilityMeasurement();
                    }
                } else if (beacon.equals(Beacons.halfBeacon)) {
                    if (appContext.omidSession.verification.type == VerificationType.viewable) {
                        appContext.omidSession.startViewabilityMeasurement();
                    }
                } else if (beacon.equals(Beacons.completeBeacon)) {
                    if (appContext.omidSession.verification.type == VerificationType.other) {
                        appContext.omidSession.startViewabilityMeasurement();
                    }
                } else if (beacon.equals(adController.beaconScheduler.quarterBeacon)) {
                    OmidSession session = appContext.omidSession;
                    Object mediaEvents = session.mediaEvents;
                    // With no media events object the quartile event is skipped without any
                    // report.
                    if (mediaEvents != null) {
                        CallResult result = OmidReflection.invoke(OmidReflection.FIRST_QUARTILE,
                                void.class, mediaEvents);
                        // A failed reflective call is reported through the session's error
                        // reporter and does not stop the beacon sends below.
                        if (!result.success) {
                            session.errorReporter.report(result.error.toErrorInfo());
                        }
                    }
                } else if (beacon.equals(adController.beaconScheduler.midBeacon)) {
                    OmidSession session = appContext.omidSession;
                    Object mediaEvents = session.mediaEvents;
                    if (mediaEvents != null) {
                        CallResult result = OmidReflection.invoke(OmidReflection.MIDPOINT,
                                void.class, mediaEvents);
                        if (!result.success) {
                            session.errorReporter.report(result.error.toErrorInfo());
                        }
                    }
                } else if (beacon.equals(adController.beaconScheduler.threeQuarterBeacon)) {
                    OmidSession session = appContext.omidSession;
                    Object mediaEvents = session.mediaEvents;
                    if (mediaEvents != null) {
                        CallResult result = OmidReflection.invoke(OmidReflection.THIRD_QUARTILE,
                                void.class, mediaEvents);
                        if (!result.success) {
                            session.errorReporter.report(result.error.toErrorInfo());
                        }
                    }
                }
            }
            // A beacon without a definition in the ad sends nothing here but can still match
            // entries below.
            BeaconDef beaconDef = appContext.ad.findBeaconDef(beacon);
            if (beaconDef != null) {
                BeaconParams params = adController.createBeaconParams(beaconDef.beaconType, position);
                params.beacon = beacon;
                adController.sendBeacon(params);
            }
            // send the ad's beacon entries registered for this beacon
            Ad ad = appContext.ad;
            List<AdBeaconEntry> entries;
            // A null entry list is treated as empty.
            if (ad.beaconEntries == null) {
                entries = Collections.emptyList();
            } else {
                ArrayList<AdBeaconEntry> matched = new ArrayList<>();
                for (AdBeaconEntry entry : ad.beaconEntries) {
                    if (beacon.equals(entry.beacon)) {
                        matched.add(entry);
                    }
                }
                entries = matched;
            }
            for (AdBeaconEntry entry : entries) {
                // Each match is sent separately, so duplicate entries are each sent.
                adController.sdkContext.beaconSender.send(entry.target);
            }
        }
    }

}
