/*
 * Holds the dispatcher and server endpoints as process-wide static state that any thread can read,
 * since each field is volatile. Each setter rejects a blank host or a port outside 1 to 65535 with
 * IllegalArgumentException and keeps the old value. Getters return null until a value is set and
 * again after clear(). DevClient stores the server host and port here only after its connection
 * has succeeded.
 */
package com.eldaria.iot.client.core.cache;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 连接缓存
 * 
 */
public final class ConnectCache {

    private static volatile String dispatcherHost; // 调度HOST
    /**
     * Integer rather than int, so null can mean the port was never set.
     */
    private static volatile Integer dispatcherPort; // 调度PORT

    private static volatile String serverHost; // 服务器HOST
    private static volatile Integer serverPort; // 服务器PORT


    /**
     * setDispatcherHost
     * 
     * @param dispatcherHost
     * @return void
     */
    public static void setDispatcherHost(String dispatcherHost) {
        // check
        if (StringUtils.isBlank(dispatcherHost)) {
            // StringUtils.isBlank also rejects whitespace-only input such as "  ", although the
            // message mentions only null.
            throw new IllegalArgumentException("dispatcher host mustn't be null");
        }
        ConnectCache.dispatcherHost = dispatcherHost;
    }

    /**
     * getDispatcherHost
     * 
     * @return String
     */
    public static String getDispatcherHost() {
        return ConnectCache.dispatcherHost;
    }

    /**
     * setDispatcherPort
     * 
     * @param dispatcherPort
     * @return void
     */
    public static void setDispatcherPort(Integer dispatcherPort) {
        // check
        if (null == dispatcherPort || dispatcherPort <= 0 || dispatcherPort > 65535) {
            // Null is tested first, so the range checks never unbox null; for example 0 and 65536
            // are rejected, while 1 and 65535 pass.
            throw new IllegalArgumentException(
                            "dispatcher port mustn't be null and must in 1 ~ 65535");
        }
        ConnectCache.dispatcherPort = dispatcherPort;
    }

    /**
     * getDispatcherPort
     * 
     * @return Integer
     */
    public static Integer getDispatcherPort() {
        return ConnectCache.dispatcherPort;
    }

    /**
     * setServerHost
     * 
     * @param serverHost
     * @return void
     */
    public static void setServerHost(String serverHost) {
        // check
        if (StringUtils.isBlank(serverHost)) {
            throw new IllegalArgumentException("server host mustn't be null");
        }
        ConnectCache.serverHost = serverHost;
    }

    /**
     * getServerHost
     * 
     * @return String
     */
    public static String getServerHost() {
        return ConnectCache.serverHost;
    }

    /**
     * setServerPort
     * 
     * @param serverPort
     * @return void
     */
    public static void setServerPort(Integer serverPort) {
        // check
        if (null == serverPort || serverPort <= 0 || serverPort > 65535) {
            // Same rule as the dispatcher port: null, 0 or any value above 65535 throws, and the
            // cached value is left unchanged.
            throw new IllegalArgumentException("server port mustn't be null and must in 1 ~ 65535");
        }
        ConnectCache.serverPort = serverPort;
    }

    /**
     * getServerPort
     * 
     * @return Integer
     */
    public static Integer getServerPort() {
        return ConnectCache.serverPort;
    }

    /**
     * clear
     * 
     * @return void
     */
    public static void clear() {
        // Puts every getter back to its unset null state, the same as before any setter ran.
        serverHost = null;
        serverPort = null;
        dispatcherHost = null;
        dispatcherPort = null;
    }
}
