/*
 * Holds the current SoundStateGroup and a registry of observers kept through weak references.
 * Reading and registering both take `lock`.
 */
package com.elvovia.ad.internal.soundstate;

import com.elvovia.ad.internal.util.ListenerRegistry;

import java.lang.ref.WeakReference;

public class SoundStateStore {

    public final Object lock = new Object();

    public SoundStateGroup state;

    public final ListenerRegistry<SoundStateObserver> listeners;

    public SoundStateGroup addListener(SoundStateObserver observer) {
        synchronized (lock) {
            // The state is returned inside the same lock as the add, so the caller receives the
            // state current when it registered.
            listeners.references.add(new WeakReference<>(observer));
            return state;
        }
    }

    public SoundStateStore(SoundStatePair pair) {
        this.state = new SoundStateGroup(pair);
        this.listeners = new ListenerRegistry<>();
    }

    public SoundStateGroup getState() {
        synchronized (lock) {
            return state;
        }
    }
}
