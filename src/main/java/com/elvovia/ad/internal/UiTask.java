/*
 * Drains the UiHandler's event queue and delivers each event to the app's listener, holding the
 * queue lock only while taking one event.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.internal.ad.beacon.BeaconEvent;

public class UiTask implements Runnable {
    public final UiHandler uiHandler;

    public UiTask(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void run() {
        while (true) {
            BeaconEvent event;
            synchronized (uiHandler.events) {
                event = uiHandler.events.pollFirst();
            }
            if (event == null) {
                return;
            }
            // The listener is called outside the lock, so events added meanwhile are picked up in
            // the same run; the loop ends once the queue is empty.
            uiHandler.listener.onBeaconEvent(event);
        }
    }
}
