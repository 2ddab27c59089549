/*
 * Supplies ClientHandler instances. The first load discovers them through ServiceLoader and caches
 * each one by class name. Later loads return the cached instances in a new list, in HashMap
 * iteration order rather than discovery order.
 */
package com.eldaria.iot.client.core.spi;

import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.spi.base.SPILoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * <p>client handler load</p>
 *
 */
public class HandlerSPILoader implements SPILoader<ClientHandler> {

    private static final Map<String, ClientHandler> CACHE = new HashMap<String, ClientHandler>();
    private static HandlerSPILoader instance;

    @Override
    public List<ClientHandler> load() {
        List<ClientHandler> result = new ArrayList<ClientHandler>();
        // A non-empty cache means discovery already ran, so ServiceLoader is not consulted again.
        if (!CACHE.isEmpty()) {
            Set<Map.Entry<String, ClientHandler>> entrySet = CACHE.entrySet();
            for (Map.Entry<String, ClientHandler> entry : entrySet) {
                result.add(entry.getValue());
            }
            return result;
        }

        ServiceLoader<ClientHandler> handlers = ServiceLoader.load(ClientHandler.class);
        for (ClientHandler handler : handlers) {
            // Two providers of the same class both appear in the first result, but the cache keeps
            // only the last, so later loads return one.
            CACHE.put(handler.getClass().getName(), handler);
            result.add(handler);
        }
        return result;
    }

    /**
     * Lazily creates the single shared loader; synchronized so concurrent first calls get the same
     * instance.
     */
    public static synchronized HandlerSPILoader getInstance() {
        if (null == instance) {
            instance = new HandlerSPILoader();
        }
        return instance;
    }
}
