package com.elvovia.ad.internal;

// counts the impressions of this SDK context
public class ImpressionTracker {
    public int impressionCount;

    public synchronized void onImpression() {
        impressionCount++;
    }
}
