/*
 * Checks that stop() on a NettyClient or DevClient that was never started leaves isDead() false.
 */
package com.eldaria.iot.client.core.client;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClientTest {

    /** as a bootloader's retry stops a client whose start() has not run yet */
    @Test
    public void stopBeforeStartDoesNothing() {
        NettyClient client = new NettyClient("DEV0004", null, "127.0.0.1", 9);
        client.stop();
        assertFalse(client.isDead());

        DevClient devClient = new DevClient("DEV0004", null, "127.0.0.1", 9);
        devClient.stop();
        assertFalse(devClient.isDead());
    }
}
