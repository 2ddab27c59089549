/*
 * Holds the running bootloader in a volatile static field so any thread reads the latest one; set
 * ignores null, and clear empties it.
 */
package com.eldaria.iot.client.core.bootloader;

import com.eldaria.iot.client.core.bootloader.base.Bootloader;

public final class BootloaderHolder {

    private static volatile Bootloader holder;

    public static void set(Bootloader bootloader) {

        if (null == bootloader) {
            return;
        }

        holder = bootloader;

    }

    public static Bootloader get() {
        return holder;
    }

    public static void clear() {
        holder = null;
    }

}
