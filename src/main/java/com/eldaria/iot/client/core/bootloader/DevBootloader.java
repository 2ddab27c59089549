/*
 * Boots a DevClient aimed straight at a given host and port, with no dispatcher step. The client
 * is built once in the constructor after settings load. start() runs it on a worker task and waits
 * up to the boot timeout. On success it restarts the check task for this instance and publishes
 * the instance in BootloaderHolder. A failed start retries at a fixed interval with no attempt
 * limit until the client is up or the waiting thread is interrupted.
 */
package com.eldaria.iot.client.core.bootloader;

import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.client.DevClient;
import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.EnumEquipSystem;
import com.eldaria.iot.client.core.task.CheckTask;
import com.eldaria.iot.client.core.task.ClientBootloaderTask;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class DevBootloader implements Bootloader {

    private final DevClient client;

    /**
     * True during retry() so its startClient calls do not open a nested retry loop.
     */
    private boolean isRetry = false;

    private static final String BOOT_DONE = "<<< dev bootloader done >>>";
    private static final String BOOT_FAIL = "<<< dev bootloader is failed or timeout, will reboot >>>";
    private static final String BOOT_RETRY = "<<< dev bootloader reboot >>>";

    public DevBootloader(String host, int port, String deviceNo, String iccid) {

        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("dev bootloader must have [host]");
        }

        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException(
                    "dev bootloader [port] is invalid, must in 1 ~ 65535, port : " + port);
        }

        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("dev bootloader must have [deviceNo]");
        }

        // Settings load before the client is built; a system passed to the system-taking
        // constructors is set only after this client already exists.
        ClientConstants.initSettings();
        client = new DevClient(deviceNo, iccid, host, port);

    }

    public DevBootloader(String host, int port, String deviceNo) {
        this(host, port, deviceNo, null);
    }

    public DevBootloader(String host, int port) {
        // The local MAC from ClientUtils becomes the device number; a blank one makes the main
        // constructor throw.
        this(host, port, ClientUtils.getLocalMac(), null);
    }

    public DevBootloader(EnumEquipSystem system, String host, int port, String deviceNo, String iccid) {
        this(host, port, deviceNo, iccid);

        if (null != system) {
            ClientConstants.SYSTEM = system;
        }

    }

    public DevBootloader(EnumEquipSystem system, String host, int port, String deviceNo) {
        this(system, host, port, deviceNo, null);
    }

    public DevBootloader(EnumEquipSystem system, String host, int port) {
        this(system, host, port, ClientUtils.getLocalMac(), null);
    }

    @Override
    public boolean start() {

        boolean isStart = startClient();
        if (isStart) {
            // Any earlier check is stopped before a CheckTask for this instance starts, and only a
            // successful start publishes the instance.
            ClientUtils.stopCheck();
            ClientUtils.startCheck(new CheckTask(this));
            BootloaderHolder.set(this);
        }
        return isStart;

    }

    @Override
    public boolean shutdown() {

        BootloaderHolder.clear();
        ClientUtils.stopCheck();
        return stopClient();

    }

    @Override
    public boolean startClient() {

        if (null == client) {
            return false;
        }

        if (client.isStart()) {
            return true;
        }

        // The client starts on a worker task while this thread waits on its own monitor for up to
        // CLIENT_BOOT_TIMEOUT, then reads the outcome from client.isStart().
        ClientUtils.submit(new ClientBootloaderTask(client));

        synchronized (this) {
            try {
                this.wait(ClientConstants.CLIENT_BOOT_TIMEOUT);
            } catch (InterruptedException e) {
                LogUtils.log("<<< dev bootloader interrupted, terminated by failure >>>");
                return false;
            }
        }

        boolean isStart = client.isStart();
        if (isStart) {
            LogUtils.log(BOOT_DONE);
        } else {
            LogUtils.log(BOOT_FAIL);
            // Only the outermost call enters retry(); nested calls from retry() return false to
            // its loop.
            if (!isRetry) {
                isStart = retry();
            }
        }

        return isStart;

    }

    @Override
    public boolean stopClient() {

        // Returns true when there is nothing to stop as well as after stopping.
        if (null == client || !client.isStart()) {
            return true;
        }

        client.stop();
        return true;

    }

    private boolean retry() {

        // Stops the failed client once, then loops without limit: wait CLIENT_REBOOT_INTERVAL,
        // call startClient, repeat until true; an interrupt during the wait returns false and
        // clears isRetry.
        client.stop();
        isRetry = true;

        boolean isStart = false;
        do {
            LogUtils.log(BOOT_RETRY);

            synchronized (this) {
                try {
                    this.wait(ClientConstants.CLIENT_REBOOT_INTERVAL);
                } catch (InterruptedException e) {
                    LogUtils.log("<<< dev bootloader retry interrupted, terminated by failure >>>");
                    isRetry = false;
                    return false;
                }
            }

            isStart = startClient();

        } while (!isStart);

        isRetry = false;
        return isStart;

    }

    @Override
    public Client getClient() {
        return client;
    }

}
