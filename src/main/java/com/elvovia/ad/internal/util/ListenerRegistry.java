/*
 * List of weak references to listeners; CacheStore adds to it and walks it under its own lock.
 */
package com.elvovia.ad.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry<T> {
    public final List<WeakReference<T>> references = new ArrayList<>();
}
