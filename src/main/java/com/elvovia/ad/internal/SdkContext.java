/*
 * Builds the SDK-wide objects once from the app's cache directory and settings: one ErrorReporter
 * shared by the beacon sender and file storage, the sender chain that impressions go through, and
 * a CacheStore whose sound-state listener receives each new cache entry.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.beacon.BeaconConfig;
import com.elvovia.ad.internal.beacon.BeaconHost;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.context.ContextInfo;
import com.elvovia.ad.internal.soundstate.SoundStateListener;
import com.elvovia.ad.internal.soundstate.SoundStateValue;
import com.elvovia.ad.internal.storage.FileStorage;

import java.io.File;

// what the app creates once, with its cache dir and settings
public class SdkContext {
    /**
     * Field initializers run in declaration order before the constructor body, so errorReporter
     * exists before beaconSender and FileStorage take it.
     */
    public final ErrorReporter errorReporter = new ErrorReporter();
    public final ContextInfo contextInfo;
    public final BeaconConfig beaconConfig;
    public final BeaconHost beaconHost;
    public final CacheStore cacheStore;
    public final SoundStateListener soundStateListener;
    public final BeaconSender beaconSender = new BeaconSender(errorReporter);
    public final ImpressionSender impressionSender = new ImpressionSender(beaconSender);
    public final ImpressionTracker impressionTracker = new ImpressionTracker();

    public SdkContext(
            File cacheDir, ContextInfo contextInfo, BeaconConfig beaconConfig, BeaconHost beaconHost) {
        this.contextInfo = contextInfo;
        this.beaconConfig = beaconConfig;
        this.beaconHost = beaconHost;
        this.cacheStore = new CacheStore(new FileStorage(cacheDir, errorReporter));
        // no media config until the cache has an entry
        this.soundStateListener = new SoundStateListener(SoundStateValue.UNSPECIFIED, null);
        // CacheStore keeps listeners only through weak references, so this field is what keeps the
        // listener alive for as long as the context lives.
        this.cacheStore.addListener(soundStateListener);
    }
}
