/*
 * Handles the firing of the impression beacon. It reads the controller's state under its lock and
 * proceeds only when the state is LOADED and a loaded context is available; then it stamps the
 * impression time, sends the impression beacon, notifies listeners, passes the ad event to the
 * impression sender and tracker, and posts a UI task. Each other path ends in handleError with
 * position 0.
 */
package com.elvovia.ad.internal.beacon;

import androidx.annotation.NonNull;

import com.elvovia.ad.AdController;
import com.elvovia.ad.FiveAdState;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.UiHandler;
import com.elvovia.ad.internal.UiTask;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.context.AppContext;

import java.util.Collections;

public class ImpressionListener implements Beacon.BeaconListener {
    public final ControllerRef controller;
    /**
     * The scheduler argument is not kept.
     */
    public ImpressionListener(@NonNull BeaconScheduler scheduler, @NonNull ControllerRef controller) {
        this.controller = controller;
    }
    @Override
    public void onBeacon(long position, @NonNull AdBeacon beacon) {
        // Requires the controller reference to be an AdController; the cast throws otherwise.
        AdController adController = (AdController) controller;
        AdError error = null;
        boolean success = false;
        FiveAdState state;
        // Only the read of the state is locked, so the state can change after this check.
        synchronized (adController.stateLock) {
            state = adController.state;
        }
        if (state != FiveAdState.LOADED) {
            // The impression arrived while the ad is no longer in the loaded state
            error = new AdError(AdErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_IMPRESSION,
                    "CurrentState: " + state.name());
        } else {
            AppContext appContext = adController.loadedContext.get();
            if (appContext != null) {
                // The time is taken before locking, and the write happens under appContext's
                // monitor.
                long receiveTime = System.currentTimeMillis();
                synchronized (appContext) {
                    appContext.impressionTime = receiveTime;
                }
                BeaconParams params = adController.createBeaconParams(BeaconType.IMPRESSION, position);
                // Uses the ad's own impression beacon rather than the fired beacon argument.
                params.beacon = appContext.ad.impression.beacon;
                adController.sendBeacon(params);
                adController.notifyBeaconEvent(BeaconEvent.IMPRESSION);
                adController.sdkContext.impressionSender.sendImpressions(
                        Collections.singletonList(appContext.ad.adEvent));
                adController.sdkContext.impressionTracker.onImpression();
                success = true;
                UiHandler uiHandler = adController.uiHandler;
                uiHandler.handler.post(new UiTask(uiHandler));
            } else {
                error = new AdError(AdErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_IMPRESSION);
            }
        }
        // error is non-null whenever success is false, since both failure branches assign it.
        if (!success) {
            adController.handleError(error, 0);
        }
    }
}
