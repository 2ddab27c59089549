package com.eldaria.iot.client.core.spi.base;

import java.util.List;

/**
 * <p>the base SPI loader</p>
 *
 */
public interface SPILoader<T> {

    /**
     * Returns the loaded implementations of T, or an empty list.
     */
    public List<T> load();
}
