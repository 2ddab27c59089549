/*
 * Filters incoming session ids so that each one is handled once. checkSession always passes the
 * default session id. Any other id is recorded in one shared, size-bounded map kept in access
 * order, and the call answers true only the first time that id is seen.
 */
package com.eldaria.iot.client.core.cache;

import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 会话缓存，同一个会话ID只处理一次
 * 
 */
public final class SessionLRUCache {

    /**
     * Kept in access order, so past SESSION_MAX_CACHE ids the least recently used one is dropped
     * first. Every access holds the lock of the map, because event loop threads share it.
     */
    private static final Map<String, Boolean> CACHE = new LinkedHashMap<String, Boolean>(16, 0.75f, true) {

        private static final long serialVersionUID = -2460513880227806574L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            // Called by put after each insert: with a limit of N, the insert of the N+1th distinct
            // id removes the least recently accessed one. An id removed this way passes again the
            // next time it arrives.
            return size() > ClientConstants.SESSION_MAX_CACHE;
        }
    };


    /**
     * checkSession
     * 
     * @param sessionId
     * @return boolean true for the default session id and for an id not seen before
     */
    public static boolean checkSession(String sessionId) {
        // 默认会话(ping, 广播)每次都处理
        if (Command.DEFAULT_SESSION_ID_STR.equals(sessionId)) {
            // Returns before taking the lock, so the default id never enters the map and never
            // pushes out a real one.
            return true;
        }
        synchronized (CACHE) {
            // put returns the earlier value, so a repeated id is found and refreshed in one step
            return null == CACHE.put(sessionId, Boolean.TRUE);
        }
    }
}
