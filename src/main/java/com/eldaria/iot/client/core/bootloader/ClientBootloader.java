/*
 * Boots a device client in two stages. A DispatcherBootloader first asks the dispatcher for a
 * server address, which is then read back from ConnectCache. A NettyClient is built for that host
 * and port and started on a worker task while the calling thread waits. On success the check task
 * is restarted for this instance and the instance is published in BootloaderHolder. A failed or
 * timed-out start enters a retry loop that waits and restarts until the client is up or the thread
 * is interrupted, and shutdown undoes the holder, the check and the client in that order.
 */
package com.eldaria.iot.client.core.bootloader;

import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.bootloader.dipatcher.DispatcherBootloader;
import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.client.NettyClient;
import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.EnumEquipSystem;
import com.eldaria.iot.client.core.task.CheckTask;
import com.eldaria.iot.client.core.task.ClientBootloaderTask;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class ClientBootloader implements Bootloader {

    private String dispatcherHost;
    private int dispatcherPort;
    private final String deviceNo;
    private final String iccid;

    private NettyClient client;

    /**
     * True while retry() runs, so the startClient calls it makes report failure back to its loop
     * instead of opening a nested retry loop.
     */
    private boolean isRetry = false;

    private static final String BOOT_DONE = "<<< client bootloader done >>>";
    private static final String BOOT_FAIL = "<<< client bootloader is failed or timeout, will reboot >>>";
    private static final String BOOT_RETRY = "<<< client bootloader reboot >>>";

    public ClientBootloader(String dispatcherHost, int dispatcherPort, String deviceNo, String iccid) {

        if (StringUtils.isBlank(dispatcherHost)) {
            throw new IllegalArgumentException("client bootloader must have [dispatcher host]");
        }

        if (dispatcherPort <= 0 || dispatcherPort > 65535) {
            throw new IllegalArgumentException(
                    "client bootloader [dispatcher port] is invalid, must in 1 ~ 65535, port : " + dispatcherPort);
        }

        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("client bootloader must have [deviceNo]");
        }

        // Settings load first because a non-null DISPATCHER_HOST or DISPATCHER_PORT replaces the
        // argument; the arguments are still validated above even when replaced.
        ClientConstants.initSettings();
        this.dispatcherHost = null != ClientConstants.DISPATCHER_HOST ?
                ClientConstants.DISPATCHER_HOST : dispatcherHost;
        this.dispatcherPort = null != ClientConstants.DISPATCHER_PORT ?
                ClientConstants.DISPATCHER_PORT : dispatcherPort;

        this.deviceNo = deviceNo;
        this.iccid = iccid;

    }

    public ClientBootloader(String dispatcherHost, int dispatcherPort, String deviceNo) {
        this(dispatcherHost, dispatcherPort, deviceNo, null);
    }

    public ClientBootloader(String dispatcherHost, int dispatcherPort) {
        // The local MAC from ClientUtils becomes the device number, so if it comes back blank the
        // main constructor throws.
        this(dispatcherHost, dispatcherPort, ClientUtils.getLocalMac(), null);
    }

    public ClientBootloader(EnumEquipSystem system, String dispatcherHost, int dispatcherPort,
            String deviceNo, String iccid) {
        this(dispatcherHost, dispatcherPort, deviceNo, iccid);

        if (null != system) {
            // SYSTEM is static on ClientConstants and is set after the delegated constructor
            // loaded settings, so it affects every later reader, not only this instance.
            ClientConstants.SYSTEM = system;
        }

    }

    public ClientBootloader(EnumEquipSystem system, String host, int port, String deviceNo) {
        this(system, host, port, deviceNo, null);
    }

    public ClientBootloader(EnumEquipSystem system, String host, int port) {
        this(system, host, port, ClientUtils.getLocalMac(), null);
    }

    @Override
    public boolean start() {

        Bootloader bootloader = new DispatcherBootloader(deviceNo, dispatcherHost, dispatcherPort);
        boolean dispatcherResult = bootloader.start();
        // Needs a true dispatcher result plus a non-blank host and non-null port in ConnectCache;
        // otherwise no client is built and false is returned.
        if (dispatcherResult && !StringUtils.isBlank(ConnectCache.getServerHost())
                && null != ConnectCache.getServerPort()) {
            client = new NettyClient(deviceNo, iccid, ConnectCache.getServerHost(), ConnectCache.getServerPort());

            boolean isStart = startClient();
            if (isStart) {
                // Any earlier check is stopped before a CheckTask bound to this instance starts.
                ClientUtils.stopCheck();
                ClientUtils.startCheck(new CheckTask(this));
                BootloaderHolder.set(this);
            }
            return isStart;
        } else {
            LogUtils.log("dispatcher bootloader is failed, abandon client bootloader");
        }

        return false;

    }

    @Override
    public boolean shutdown() {

        // Clears the holder and stops the check before stopping the client; the result is
        // stopClient's, which always returns true.
        BootloaderHolder.clear();
        ClientUtils.stopCheck();
        return stopClient();

    }

    @Override
    public boolean startClient() {

        // Stays null until start() got a server address from the dispatcher.
        if (null == client) {
            return false;
        }

        if (client.isStart()) {
            return true;
        }

        // The client starts on a worker task while this thread waits on its own monitor for up to
        // CLIENT_BOOT_TIMEOUT; the outcome is read from client.isStart() afterward, whether the
        // wait ended early or timed out.
        ClientUtils.submit(new ClientBootloaderTask(client));

        synchronized (this) {
            try {
                this.wait(ClientConstants.CLIENT_BOOT_TIMEOUT);
            } catch (InterruptedException e) {
                LogUtils.log("<<< client bootloader interrupted, terminated by failure >>>");
                return false;
            }
        }

        boolean isStart = client.isStart();
        if (isStart) {
            LogUtils.log(BOOT_DONE);
        } else {
            LogUtils.log(BOOT_FAIL);
            // Only the outermost call enters retry(); calls made from inside retry() return false
            // here and let its loop go on.
            if (!isRetry) {
                isStart = retry();
            }
        }

        return isStart;

    }

    @Override
    public boolean stopClient() {

        // Returns true both when there is nothing to stop and after stopping.
        if (null == client || !client.isStart()) {
            return true;
        }

        client.stop();
        return true;

    }

    @Override
    public Client getClient() {
        return client;
    }

    /**
     * Changes only the stored dispatcher address that the next start() uses; an already running
     * client is not affected.
     */
    public void setDispatcherHost(String host) {
        this.dispatcherHost = host;
    }

    public void setDispatcherPort(int port) {
        this.dispatcherPort = port;
    }

    private boolean retry() {

        // The failed client is stopped once before looping; isRetry is set before any nested
        // startClient call can see it.
        client.stop();
        isRetry = true;

        boolean isStart = false;
        // Loops with no attempt limit: wait CLIENT_REBOOT_INTERVAL, then call startClient, until
        // it returns true; an interrupt during this wait ends the loop with false and clears
        // isRetry.
        do {
            LogUtils.log(BOOT_RETRY);

            synchronized (this) {
                try {
                    this.wait(ClientConstants.CLIENT_REBOOT_INTERVAL);
                } catch (InterruptedException e) {
                    LogUtils.log("<<< client bootloader retry interrupted, terminated by failure >>>");
                    isRetry = false;
                    return false;
                }
            }

            isStart = startClient();

        } while (!isStart);

        isRetry = false;
        return isStart;

    }

}
