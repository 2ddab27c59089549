/*
 * Starts one DevBootloader against a LoopbackServer, with the shared heartbeat and idle settings
 * lowered first. The jobs then check, in name order, that the device connects straight to the
 * given address and sends heartbeats. They also check that it reconnects once heartbeats go
 * unanswered and that it stays gone after shutdown.
 */
package com.eldaria.iot.client.core.bootloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.LoopbackServer;
import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.constants.ClientConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A device application that connects straight to a server, with a heartbeat of 1 s and a read
 * idle time of 3 s, started once for its jobs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevBootloaderTest {

    private static LoopbackServer server;
    private static LoopbackServer.Connection device;
    private static DevBootloader bootloader;
    private static boolean started;

    @BeforeClass
    public static void start() throws Exception {
        LoopbackServer.reset();
        // Set before the bootloader is built so that the device uses them from its first
        // connection.
        ClientConstants.PING_INTERVAL = 1;
        ClientConstants.MAX_READ_IDLE = 3;
        server = new LoopbackServer();
        bootloader = new DevBootloader("127.0.0.1", server.port(), "DEV0002");
        started = bootloader.start();
        device = server.awaitConnection(1);
    }

    @AfterClass
    public static void stop() throws Exception {
        bootloader.shutdown();
        server.close();
        LoopbackServer.reset();
    }

    @Test
    public void job02ConnectsStraightToTheServer() {
        assertTrue(started);
        assertSame(bootloader, BootloaderHolder.get());
        assertEquals("127.0.0.1", ConnectCache.getServerHost());
        assertEquals(Integer.valueOf(server.port()), ConnectCache.getServerPort());
    }

    @Test
    public void job03BeatsAndReconnectsAfterReadIdle() throws Exception {
        // answered, the heartbeat keeps the connection through start()'s 15 s
        assertEquals(LoopbackServer.PING, device.nextPing(2));
        assertEquals(LoopbackServer.PING, device.nextPing(2));

        // With answers off, nothing reaches the device for longer than the 3 s idle limit, so it
        // drops the connection within 6 s and then connects again.
        device.answerPings = false;
        assertTrue(device.awaitClosed(6));
        device = server.awaitConnection(15);
        assertEquals(LoopbackServer.PING, device.nextPing(2));
    }

    @Test
    public void job04ShutsDown() throws Exception {
        // shutdown returns true here and clears the holder; stop() calls it once more at the end
        // of the class.
        assertTrue(bootloader.shutdown());
        assertNull(BootloaderHolder.get());
        assertTrue(device.awaitClosed(5));
        // no check task is left to connect again
        assertNull(server.pollConnection(7));
    }
}
