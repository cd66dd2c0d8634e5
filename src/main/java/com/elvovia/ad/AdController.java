/*
 * Holds one loaded ad and builds, sends and reports its beacons. The constructor copies the SDK's
 * sound-state pair into a SoundStateStore under the listener's lock, then hands the ad, the error
 * reporter and itself to a BeaconScheduler. createBeaconParams gathers the ad, the SDK settings
 * and one sound-state snapshot into a BeaconParams. sendBeacon turns those params into a query on
 * the beacon host's URL and passes the URL to the SDK's beacon sender. notifyBeaconEvent queues
 * events for the app's listener and posts a UiTask to the main looper, while handleError marks the
 * controller ERROR and drops the loaded context.
 */
package com.elvovia.ad;

import android.net.Uri;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.SdkContext;
import com.elvovia.ad.internal.UiHandler;
import com.elvovia.ad.internal.UiTask;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.beacon.AdBeacon;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.beacon.BeaconParams;
import com.elvovia.ad.internal.beacon.BeaconScheduler;
import com.elvovia.ad.internal.beacon.ControllerRef;
import com.elvovia.ad.internal.context.AppContext;
import com.elvovia.ad.internal.soundstate.SoundStateGroup;
import com.elvovia.ad.internal.soundstate.SoundStatePair;
import com.elvovia.ad.internal.soundstate.SoundStateStore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One loaded ad: builds its beacons and sends what they report.
 */
public class AdController implements ControllerRef {
    public interface Listener {
        void onBeaconEvent(BeaconEvent event);
    }

    /**
     * handleError writes state only while it holds this lock.
     */
    public final Object stateLock = new Object();
    public FiveAdState state = FiveAdState.LOADED;
    /**
     * Set in the constructor and cleared to null by handleError. createBeaconParams reads get().ad
     * with no null check, so it expects a loaded context.
     */
    public final AtomicReference<AppContext> loadedContext;
    public final SdkContext sdkContext;
    public final UiHandler uiHandler;
    public final SoundStateStore soundStateStore;
    public final BeaconScheduler beaconScheduler;

    public AdController(SdkContext sdkContext, AppContext appContext, Listener listener) {
        this.sdkContext = sdkContext;
        this.loadedContext = new AtomicReference<>(appContext);
        this.uiHandler = new UiHandler(listener);
        SoundStatePair pair;
        // The pair is read under the sound-state listener's own lock, so this read does not race
        // that listener's writes.
        synchronized (sdkContext.soundStateListener.lock) {
            pair = sdkContext.soundStateListener.state;
        }
        this.soundStateStore = new SoundStateStore(pair);
        // Built last, after every field this controller exposes has been assigned.
        this.beaconScheduler = new BeaconScheduler(appContext.ad, sdkContext.errorReporter, this);
    }

    /**
     * The ratio is position over duration, or 0.0 when the duration is not positive. For example,
     * position 500 of a 1000 ms ad gives 0.5. The enabled flag comes from the same soundState
     * snapshot, so the two always agree.
     */
    public BeaconParams createBeaconParams(BeaconType type, long position) {
        Ad ad = loadedContext.get().ad;
        SoundStateGroup soundState = soundStateStore.getState();
        return new BeaconParams(
                ad,
                sdkContext.contextInfo,
                type,
                sdkContext.beaconHost,
                soundState,
                sdkContext.beaconConfig,
                soundState.isEnabled(),
                position,
                ad.duration,
                ad.duration > 0 ? (double) position / ad.duration : 0.0);
    }

    public void sendBeacon(BeaconParams params) {
        // A LinkedHashMap keeps the query in insertion order: app, slot, type, sound, position,
        // duration, ratio, then beacon when present.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app", params.context.appId);
        query.put("slot", params.config.slotId);
        query.put("type", params.trigger.name());
        query.put("sound", String.valueOf(params.enabled));
        query.put("position", String.valueOf(params.delayMillis));
        query.put("duration", String.valueOf(params.durationMillis));
        query.put("ratio", String.valueOf(params.ratio));
        AdBeacon beacon = params.beacon;
        if (beacon != null) {
            // The beacon value is origin, triggerType, millis and ratio joined by commas, for
            // example MOVIE,SUCCESSION,500,0.5.
            query.put("beacon", beacon.origin + "," + beacon.triggerType + ","
                    + beacon.millis + "," + beacon.ratio);
        }
        params.params = query;
        // Uri.Builder percent-encodes each value, so those commas arrive as %2C.
        Uri.Builder builder = Uri.parse(params.host.url).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        sdkContext.beaconSender.send(builder.build().toString());
        // sent becomes true only after beaconSender.send returns without throwing.
        params.sent = true;
    }

    /**
     * Each call appends under the deque's lock and posts one UiTask. Events therefore queue in
     * call order.
     */
    public void notifyBeaconEvent(BeaconEvent event) {
        synchronized (uiHandler.events) {
            uiHandler.events.addLast(event);
        }
        uiHandler.handler.post(new UiTask(uiHandler));
    }

    /**
     * Sets ERROR under stateLock, clears the loaded context, then reports the error text with ",
     * position: N" appended, for example ", position: 0".
     */
    public void handleError(AdError error, int position) {
        synchronized (stateLock) {
            state = FiveAdState.ERROR;
        }
        loadedContext.set(null);
        sdkContext.errorReporter.report(error.toErrorInfo() + ", position: " + position);
    }
}
