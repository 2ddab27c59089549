/*
 * Lifecycle contract for bootloaders: full start and shutdown, plus starting, stopping and reading
 * the managed client.
 */
package com.eldaria.iot.client.core.bootloader.base;

import com.eldaria.iot.client.core.client.base.Client;

public interface Bootloader {
    boolean start();
    boolean shutdown();
    boolean startClient();
    boolean stopClient();
    Client getClient();
}
