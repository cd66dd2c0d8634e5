package com.elvovia.ad.internal;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.ad.beacon.BeaconEvent;

import java.util.ArrayDeque;

// holds the events for the app's listener until a UiTask delivers them on the UI thread
public class UiHandler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AdController.Listener listener;
    public final ArrayDeque<BeaconEvent> events = new ArrayDeque<>();

    public UiHandler(AdController.Listener listener) {
        this.listener = listener;
    }
}
