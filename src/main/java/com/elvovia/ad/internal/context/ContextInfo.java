package com.elvovia.ad.internal.context;

// the app that beacons report
public class ContextInfo {
    public final String appId;

    public ContextInfo(String appId) {
        this.appId = appId;
    }
}
