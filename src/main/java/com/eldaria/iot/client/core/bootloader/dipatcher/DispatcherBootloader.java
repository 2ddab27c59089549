/*
 * Asks a dispatcher service, through a DispatcherClient, for the server address that
 * ClientBootloader then connects to. startClient submits the client as a worker task, waits a
 * bounded number of seconds, always stops the client, and judges success only by whether
 * ConnectCache now holds a non-blank server host. On failure it retries at a fixed interval with
 * no attempt limit. shutdown and stopClient do nothing and return false.
 */
package com.eldaria.iot.client.core.bootloader.dipatcher;

import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.client.dispatcher.DispatcherClient;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.task.ClientBootloaderTask;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class DispatcherBootloader implements Bootloader {

    private final DispatcherClient client;

    /**
     * True during retry() so the startClient calls it makes return false to its loop instead of
     * starting another.
     */
    private boolean isRetry = false;

    private static final String BOOT_DONE = "<<< dispatcher bootloader done >>>";
    private static final String BOOT_FAIL = "<<< dispatcher bootloader is failed, will reboot >>>";
    private static final String BOOT_RETRY = "<<< dispatcher bootloader reboot >>>";

    public DispatcherBootloader(String deviceNo, String host, int port) {

        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("dispatcher bootloader must have [deviceNo]");
        }

        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("dispatcher bootloader must have [host]");
        }

        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException(
                    "dispatcher bootloader [port] is invalid, must in 1 ~ 65535, port : " + port);
        }

        client = new DispatcherClient(deviceNo, host, port);

    }

    @Override
    public boolean start() {
        return startClient();
    }

    @Override
    public boolean shutdown() {
        // Nothing is left to shut down here, because startClient stops the client after each
        // attempt; false is returned.
        return false;
    }

    @Override
    public boolean startClient() {
        // Unlike the other bootloaders, this waits on the task's Future rather than on its own
        // monitor.
        Future<ClientResult> taskResult = ClientUtils.submit(new ClientBootloaderTask(client));
        try {
            // Waits at most DISPATCHER_TIMEOUT seconds; errors and timeouts are only logged, since
            // success is judged from ConnectCache below. An interrupt is set again, so retry() stops
            // at once.
            taskResult.get(ClientConstants.DISPATCHER_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LogUtils.error("waiting for dispatcher task response exceptionally", e);
        } catch (TimeoutException e) {
            LogUtils.error("waiting for dispatcher task response timeout", e);
        } finally {
            // The dispatcher connection is closed after each attempt, whatever the outcome.
            client.stop();
        }

        boolean result = false;

        // Only the host is checked here; ClientBootloader checks the cached port separately before
        // building its client.
        String host = ConnectCache.getServerHost();
        if (StringUtils.isBlank(host)) {
            LogUtils.log(BOOT_FAIL);
            // Only the outermost call enters retry(); nested calls from retry() just report false.
            if (!isRetry) {
                result = retry();
            }
        } else {
            result = true;
            LogUtils.log(BOOT_DONE);
        }

        return result;
    }

    @Override
    public boolean stopClient() {
        return false;
    }

    private boolean retry() {

        isRetry = true;
        boolean result = false;
        // The interval goes to Object.wait, so it is in milliseconds, while DISPATCHER_TIMEOUT
        // above is in seconds; an interrupt during this wait ends the loop with false and clears
        // isRetry.
        do {
            LogUtils.log(BOOT_RETRY);

            synchronized (this) {
                try {
                    this.wait(ClientConstants.DISPATCHER_REBOOT_INTERVAL);
                } catch (InterruptedException e) {
                    LogUtils.log("<<< dispatcher bootloader retry interrupted, terminated by failure >>>");
                    isRetry = false;
                    return false;
                }
            }

            result = startClient();

        } while (!result);

        isRetry = false;
        return result;

    }

    @Override
    public Client getClient() {
        return client;
    }
}
