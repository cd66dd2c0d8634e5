/*
 * Callback taking one untyped argument; CallbackTask passes it the player's playbackState.
 */
package com.elvovia.ad.internal.handler;

public interface ThreadCallback {
    void call(Object o);
}
