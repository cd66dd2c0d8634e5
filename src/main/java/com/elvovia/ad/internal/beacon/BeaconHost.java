package com.elvovia.ad.internal.beacon;

import com.elvovia.ad.internal.base_url.BaseUrl;

// the beacon server's base URL, a setting
public class BeaconHost extends BaseUrl {
    public BeaconHost(String url) {
        super(url);
    }
}
