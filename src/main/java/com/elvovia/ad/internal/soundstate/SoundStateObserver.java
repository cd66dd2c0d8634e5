/*
 * Empty interface; it declares no methods.
 */
package com.elvovia.ad.internal.soundstate;

public interface SoundStateObserver {
}
