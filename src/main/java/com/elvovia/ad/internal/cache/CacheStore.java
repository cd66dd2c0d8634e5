/*
 * Keeps the latest CacheEntry and notifies weakly held listeners of each change; adding and
 * notifying share one lock, so a listener is never added in the middle of a notification.
 */
package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.storage.Storage;
import com.elvovia.ad.internal.util.ListenerRegistry;

import java.lang.ref.WeakReference;

// holds the storage that caches movies, and tells its listeners when its entry changes
public class CacheStore {
    public final Object lock = new Object();
    public final Storage storage;
    public final ListenerRegistry<CacheListener> listeners = new ListenerRegistry<>();
    public CacheEntry entry;

    public CacheStore(Storage storage) {
        this.storage = storage;
    }

    public void addListener(CacheListener listener) {
        synchronized (lock) {
            listeners.references.add(new WeakReference<>(listener));
        }
    }

    public void setEntry(CacheEntry entry) {
        synchronized (lock) {
            this.entry = entry;
            // Listeners are called in registration order while the lock is held; those whose
            // referent was collected are skipped.
            for (WeakReference<CacheListener> reference : listeners.references) {
                CacheListener listener = reference.get();
                if (listener != null) {
                    listener.onCacheChanged(entry);
                }
            }
        }
    }
}
