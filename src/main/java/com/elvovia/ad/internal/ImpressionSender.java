/*
 * Hands each AdEvent's URL to the shared BeaconSender, so impressions go out as background GET
 * requests in list order.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.AdEvent;

import java.util.List;

// reports the ads' impressions to the ad server
public class ImpressionSender {
    public final BeaconSender beaconSender;

    public ImpressionSender(BeaconSender beaconSender) {
        this.beaconSender = beaconSender;
    }

    public void sendImpressions(List<AdEvent> adEvents) {
        // An empty list sends nothing.
        for (AdEvent adEvent : adEvents) {
            beaconSender.send(adEvent.url);
        }
    }
}
