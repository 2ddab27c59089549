/*
 * Checks SessionLRUCache through its single static map, which every test here shares. The default
 * id always passes, a repeated id is refused, and past the size limit the least recently used id
 * is forgotten.
 */
package com.eldaria.iot.client.core.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.constants.ClientConstants;

import org.junit.Test;

public class SessionLRUCacheTest {

    @Test
    public void passesTheDefaultSessionAlways() {
        assertTrue(SessionLRUCache.checkSession("000000"));
        assertTrue(SessionLRUCache.checkSession("000000"));
    }

    @Test
    public void dropsARepeat() {
        assertTrue(SessionLRUCache.checkSession("R00001"));
        assertFalse(SessionLRUCache.checkSession("R00001"));
    }

    @Test
    public void forgetsTheLeastRecentlyUsed() {
        // Fills the map with exactly the limit of new ids, L0 upward, which pushes out any ids
        // left by the other tests.
        for (int i = 0; i < ClientConstants.SESSION_MAX_CACHE; i++) {
            assertTrue(SessionLRUCache.checkSession("L" + i));
        }
        // a repeat counts as a use, so L1 is now the least recently used
        assertFalse(SessionLRUCache.checkSession("L0"));
        // The new id pushes out L1, the least recently used.
        assertTrue(SessionLRUCache.checkSession("L-new"));

        assertTrue(SessionLRUCache.checkSession("L1"));
        // L0 is still refused because it was used more recently than L1.
        assertFalse(SessionLRUCache.checkSession("L0"));
    }
}
