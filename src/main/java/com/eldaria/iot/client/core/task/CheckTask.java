/*
 * Timer task that checks the bootloader's client on each run and calls startClient when it reports
 * dead. A static flag, shared by all instances, skips a run while another run is still restarting.
 */
package com.eldaria.iot.client.core.task;

import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.utils.LogUtils;

import java.util.TimerTask;

/**
 * <p>check client task.</p>
 *
 * @see java.util.TimerTask
 */
public class CheckTask extends TimerTask {

    private static final String DEAD = "<<< client is dead, rebooting... >>>";
    private static final String ALIVE = "<<< client is alive >>>";

    private final Bootloader bootloader;

    private static volatile boolean isReboot = false;

    public CheckTask(Bootloader bootloader) {
        // Creating any new task clears the shared flag, even if another instance is still inside
        // startClient.
        isReboot = false;
        this.bootloader = bootloader;
    }

    @Override
    public void run() {
        final Client client = bootloader.getClient();
        if (client.isDead()) {
            LogUtils.log(DEAD);

            // Another run is already restarting, so this one only logs.
            if (isReboot) {
                return;
            }

            isReboot = true;
            try {
                bootloader.startClient();
            } finally {
                // The flag is cleared even if startClient throws, so later runs can try again.
                isReboot = false;
            }
        } else {
            LogUtils.log(ALIVE);
        }
    }
}
