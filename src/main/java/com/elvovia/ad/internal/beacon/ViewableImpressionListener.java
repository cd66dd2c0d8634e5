/*
 * Handles the firing of the viewable impression beacon: with a loaded context it sends a VIMP
 * beacon carrying the ad's viewable impression beacon and notifies listeners of the event;
 * otherwise it reports an error with the position.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AppContext;

public class ViewableImpressionListener implements Beacon.BeaconListener {
    public final ControllerRef controller;
    /**
     * The scheduler argument is not kept.
     */
    public ViewableImpressionListener(@NonNull BeaconScheduler scheduler, @NonNull ControllerRef controller) {
        this.controller = controller;
    }
    @Override
    public void onBeacon(long position, @NonNull AdBeacon beacon) {
        // Unlike the impression handler, this checks only for a loaded context, not the controller
        // state.
        AdController adController = (AdController) controller;
        AppContext appContext = adController.loadedContext.get();
        if (appContext == null) {
            adController.handleError(
                new AdError(AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEWABLE_IMPRESSION),
                (int) position);
        } else {
            BeaconParams params = adController.createBeaconParams(BeaconType.VIMP, position);
            // The fired beacon argument is ignored in favour of the ad's own viewable impression
            // beacon.
            params.beacon = appContext.ad.viewableImpression.beacon;
            adController.sendBeacon(params);
            adController.notifyBeaconEvent(BeaconEvent.VIEWABLE_IMPRESSION);
        }
    }
}
