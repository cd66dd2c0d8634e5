/*
 * Bundles a loaded ad with its data and optional OMID session, stamping the wall-clock load time
 * at construction; impressionTime is the only mutable field and starts at 0.
 */
package com.elvovia.ad.internal.context;

import androidx.annotation.Nullable;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.omid.OmidSession;

// a loaded ad
public class AppContext {
    public final Ad ad;
    public final AdData adData;
    @Nullable
    public final OmidSession omidSession;
    public final long loadedTime;
    public long impressionTime;

    public AppContext(Ad ad, AdData adData, @Nullable OmidSession omidSession) {
        this.ad = ad;
        this.adData = adData;
        this.omidSession = omidSession;
        this.loadedTime = System.currentTimeMillis();
    }

    public long timestamp() {
        // Same value as loadedTime: milliseconds since the epoch from System.currentTimeMillis.
        return loadedTime;
    }
}
