package com.elvovia.ad.internal.ad;

// the ad's impression report
public class AdEvent {
    public final String url;

    public AdEvent(String url) {
        this.url = url;
    }
}
