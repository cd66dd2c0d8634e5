/*
 * Checks how sound state values resolve. A SoundStateGroup takes the first value that is not
 * UNSPECIFIED in its order, and enables sound when none is set. A SoundStateListener takes its
 * second value from a MediaConfig and follows the entries set in a CacheStore. A SoundStateStore
 * gives each observer it registers the same group that getState returns.
 */
package com.elvovia.ad;

import static com.elvovia.ad.internal.soundstate.SoundStateValue.DISABLED;
import static com.elvovia.ad.internal.soundstate.SoundStateValue.ENABLED;
import static com.elvovia.ad.internal.soundstate.SoundStateValue.UNSPECIFIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.soundstate.SoundStateGroup;
import com.elvovia.ad.internal.soundstate.SoundStateListener;
import com.elvovia.ad.internal.soundstate.SoundStateObserver;
import com.elvovia.ad.internal.soundstate.SoundStatePair;
import com.elvovia.ad.internal.soundstate.SoundStateStore;

import org.junit.Test;

public class SoundStateTest {
    @Test
    public void theFirstSpecifiedStateWinsInTheGroupsOrder() {
        // The second argument, DISABLED, is the first value set, so it wins over the ENABLED
        // values after it.
        assertFalse(new SoundStateGroup(UNSPECIFIED, DISABLED, ENABLED,
                new SoundStatePair(ENABLED, ENABLED)).isEnabled());
        // The third argument, ENABLED, is set before the pair's DISABLED values, so the pair comes
        // last in the order.
        assertTrue(new SoundStateGroup(UNSPECIFIED, UNSPECIFIED, ENABLED,
                new SoundStatePair(DISABLED, DISABLED)).isEnabled());
        // Within the pair, the first value wins over the second.
        assertTrue(new SoundStateGroup(new SoundStatePair(ENABLED, DISABLED)).isEnabled());
        // When the pair's first value is UNSPECIFIED, its second value decides.
        assertFalse(new SoundStateGroup(new SoundStatePair(UNSPECIFIED, DISABLED)).isEnabled());
        // none specified: sound plays
        assertTrue(new SoundStateGroup(new SoundStatePair(UNSPECIFIED, UNSPECIFIED)).isEnabled());
    }

    @Test
    public void listenerStartsFromItsMediaConfigAndFollowsTheCache() {
        SoundStateListener listener = new SoundStateListener(ENABLED, new MediaConfig(false));
        // MediaConfig(false) gives DISABLED as the second value.
        assertEquals(DISABLED, listener.state.second);
        CacheStore cache = new CacheStore(null);
        cache.addListener(listener);
        // Setting an entry notifies the listener, whose second value follows MediaConfig(true) to
        // ENABLED.
        cache.setEntry(new CacheEntry(new MediaConfig(true)));
        assertEquals(ENABLED, listener.state.first);
        assertEquals(ENABLED, listener.state.second);
    }

    @Test
    public void storeRegistersObserversAndReturnsItsState() {
        SoundStateStore store = new SoundStateStore(new SoundStatePair(DISABLED, UNSPECIFIED));
        SoundStateObserver observer = new SoundStateObserver() {
        };
        // The group returned is the store's own object, not a copy, as assertSame checks.
        SoundStateGroup state = store.addListener(observer);
        assertSame(store.getState(), state);
        assertFalse(state.isEnabled());
        // The store keeps the registered observer itself, reached through get on its first
        // reference.
        assertSame(observer, store.listeners.references.get(0).get());
    }
}
