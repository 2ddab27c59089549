/*
 * Runs an UploadStringShortTask while the device is marked ready but ChannelCache is empty, and
 * expects a failed ClientResult. The finally block puts the static DeviceCache.isReady flag back,
 * so it does not leak into other tests.
 */
package com.eldaria.iot.client.core.task.upload;

import static org.junit.Assert.assertFalse;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.result.ClientResult;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UploadTaskTest {

    /** the device is ready, but no channel comes within the task's 10 s wait */
    @Test
    public void shortTaskFailsWithoutAChannel() throws Exception {
        ChannelCache.clear();
        DeviceCache.isReady = true;
        try {
            ClientResult result = new UploadStringShortTask("UPS", "000001") {
                @Override
                protected String buildUploadData() {
                    return "abc";
                }
            }.start().get(15, TimeUnit.SECONDS);
            assertFalse(result.isSuccess());
        } finally {
            DeviceCache.isReady = false;
        }
    }
}
