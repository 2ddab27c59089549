/*
 * Runs one ClientBootloader against two LoopbackServers, one acting as the dispatcher and one as
 * the platform server, and checks in name order how the device answers server commands. Setup
 * starts the bootloader on a side thread and opens the dispatcher only a second later, so the
 * first lookup fails. It then answers the lookup with the server's address and keeps the device's
 * connection in a shared field. Later jobs replace that field when the device reconnects, so the
 * jobs rely on running in order. Shared settings are restored after the class.
 */
package com.eldaria.iot.client.core.bootloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.LoopbackServer;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.EnumEquipSystem;
import com.eldaria.iot.client.core.task.upload.UploadJsonPermanentTask;
import com.eldaria.iot.client.core.task.upload.UploadJsonShortTask;
import com.eldaria.iot.client.core.task.upload.UploadStringPermanentTask;
import com.eldaria.iot.client.core.task.upload.UploadStringShortTask;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A device application that joins through the dispatcher, started once for all its jobs: each
 * start() takes 15 s.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientBootloaderTest {

    private static final String DEVICE_NO = "DEV0001";
    private static final String ICCID = "89860001";

    private static LoopbackServer dispatcher;
    private static LoopbackServer server;
    /**
     * The device's current connection on the server; job08 and job09 replace it after the device
     * reconnects.
     */
    private static LoopbackServer.Connection device;
    private static ClientBootloader bootloader;
    /**
     * The first frame the device sent to the dispatcher, checked in job01.
     */
    private static String dispatcherRequest;
    private static boolean started;

    @BeforeClass
    public static void start() throws Exception {
        LoopbackServer.reset();
        server = new LoopbackServer();
        int dispatcherPort = LoopbackServer.freePort();
        // The dispatcher port is free but nothing listens on it yet, so the first lookup is
        // refused.
        bootloader = new ClientBootloader(EnumEquipSystem.CHARGER_MCU_QUICK, "127.0.0.1", dispatcherPort, DEVICE_NO, ICCID);
        FutureTask<Boolean> start = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs on its own thread because the setup must open the dispatcher and answer it
                // while start() is still running.
                return bootloader.start();
            }
        });
        new Thread(start).start();

        // the first try finds no dispatcher; the retry 5 s later finds it
        Thread.sleep(1000);
        dispatcher = new LoopbackServer(dispatcherPort);
        LoopbackServer.Connection lookup = dispatcher.awaitConnection(20);
        dispatcherRequest = lookup.next(5);
        // Answers the lookup with OK, then the platform server's host, an underscore and its port.
        lookup.write("OK127.0.0.1_" + server.port());
        device = server.awaitConnection(10);
        // Waits up to 30 s for start() to report; a timeout throws and fails the whole class.
        started = start.get(30, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void stop() throws Exception {
        bootloader.shutdown();
        dispatcher.close();
        server.close();
        // Puts the shared system type back to the Android default before the settings reset.
        ClientConstants.SYSTEM = EnumEquipSystem.DEFAULT_ANDROID;
        LoopbackServer.reset();
    }

    @Test
    public void job01ConnectsThroughTheDispatcher() {
        assertEquals("AXT" + DEVICE_NO, dispatcherRequest);
        assertTrue(started);
        // The holder gives back the very instance that was started.
        assertSame(bootloader, BootloaderHolder.get());
    }

    @Test
    public void job05AnswersTheDeviceNumber() throws Exception {
        device.send("ADV", "");
        assertEquals("_DVADV000000011IM07" + DEVICE_NO, device.next(5));
        // set once the write has completed, a moment after the frame arrives
        for (int i = 0; i < 20 && !DeviceCache.isReady; i++) {
            Thread.sleep(50);
        }
        assertTrue(DeviceCache.isReady);
    }

    @Test
    public void job06AnswersTheIccid() throws Exception {
        device.send("AID", "");
        assertEquals("_IDAID000000008" + ICCID, device.next(5));
    }

    @Test
    public void job07UploadsTheSystemType() throws Exception {
        device.send("ASY", "");
        // The reply ends with the code of the system type given to the constructor.
        assertEquals("_RPASYA00003001" + EnumEquipSystem.CHARGER_MCU_QUICK.getCode(), device.next(5));
    }

    @Test
    public void job08ChangesTheHeartbeatAndReconnects() throws Exception {
        String sessionId = device.send("AXA", "");
        // AXA returns the heartbeat interval as three digits and the read idle time, joined by
        // #/#: 060#/#200 here, whose nine characters give the length 009.
        assertEquals("_RSAXA" + sessionId + "009060#/#200", device.next(5));

        // 02x200 and 12345 are both refused with F and change nothing.
        sessionId = device.send("AXB", "02x200");
        assertEquals("_RSAXB" + sessionId + "001F", device.next(5));
        sessionId = device.send("AXB", "12345");
        assertEquals("_RSAXB" + sessionId + "001F", device.next(5));

        // 002200 is accepted with S, and the saved interval then reads back as 2.
        sessionId = device.send("AXB", "002200");
        assertEquals("_RSAXB" + sessionId + "001S", device.next(5));
        assertEquals(2, ClientConstants.readSettingsFile(ClientConstants.SettingsPing.class).getInterval());
        // After the change, the device closes its connection within 10 s.
        assertTrue(device.awaitClosed(10));

        // the check task connects again, and the new connection beats every 2 s
        device = server.awaitConnection(15);
        // Two heartbeats, arriving within 3 s and then 4 s, show the new 2 s interval.
        assertEquals(LoopbackServer.PING, device.nextPing(3));
        assertEquals(LoopbackServer.PING, device.nextPing(4));
    }

    @Test
    public void job09ChangesTheDispatcherAndRestarts() throws Exception {
        String sessionId = device.send("AAB", "");
        String settings = "127.0.0.1#/#" + dispatcher.port();
        assertEquals("_RSAAB" + sessionId + "0" + settings.length() + settings, device.next(5));

        sessionId = device.send("AAC", "127.0.0.1");
        assertEquals("_RSAAC" + sessionId + "001F", device.next(5));
        // A host without a port and a port that is not a number are both refused with F.
        sessionId = device.send("AAC", "127.0.0.1_port");
        assertEquals("_RSAAC" + sessionId + "001F", device.next(5));

        LoopbackServer newDispatcher = new LoopbackServer();
        try {
            // A valid host_port is accepted and saved, after which the device looks up the new
            // dispatcher and is answered with the same platform server.
            sessionId = device.send("AAC", "127.0.0.1_" + newDispatcher.port());
            assertEquals("_RSAAC" + sessionId + "001S", device.next(5));
            assertEquals(newDispatcher.port(), ClientConstants.readSettingsFile(ClientConstants.SettingsDispatcher.class).getPort());

            LoopbackServer.Connection lookup = newDispatcher.awaitConnection(15);
            assertEquals("AXT" + DEVICE_NO, lookup.next(5));
            lookup.write("OK127.0.0.1_" + server.port());
            device = server.awaitConnection(10);
            // the restarted bootloader is held again once its start() has reported
            for (int i = 0; i < 40 && null == BootloaderHolder.get(); i++) {
                Thread.sleep(500);
            }
            assertSame(bootloader, BootloaderHolder.get());
        } finally {
            // Closes the new dispatcher even when an assert above fails.
            newDispatcher.close();
        }

        sessionId = device.send("AAD", "");
        // AAD clears both the saved dispatcher file and the shared host.
        assertEquals("_RSAAD" + sessionId + "001S", device.next(5));
        assertNull(ClientConstants.readSettingsFile(ClientConstants.SettingsDispatcher.class));
        assertNull(ClientConstants.DISPATCHER_HOST);
    }

    @Test
    public void job10PassesOtherCommandsToTheApplicationsHandlers() throws Exception {
        String sessionId = device.send("ZZZ", "hello");
        // The echo shows that a command this library does not answer reached EchoHandler.
        assertEquals("_RSZZZ" + sessionId + "005hello", device.next(5));
    }

    @Test
    public void job11UploadsTheApplicationsData() throws Exception {
        // Each short task sends its data once; the two permanent tasks keep sending until their
        // buildUploadData throws.
        Future<ClientResult> string = new UploadStringShortTask("UPS", "000001") {
            @Override
            protected String buildUploadData() {
                return "abc";
            }
        }.start();
        Future<ClientResult> json = new UploadJsonShortTask("UPJ", "000002") {
            @Override
            protected String buildUploadData() {
                return "{\"a\":1}";
            }
        }.start();
        final AtomicBoolean stop = new AtomicBoolean();
        Future<ClientResult> stringForever = new UploadStringPermanentTask(100, "UPP", "000003") {
            @Override
            protected String buildUploadData() {
                return endWhen(stop.get(), "x");
            }
        }.start();
        Future<ClientResult> jsonForever = new UploadJsonPermanentTask(100, "UPQ", "000004") {
            @Override
            protected String buildUploadData() {
                return endWhen(stop.get(), "[]");
            }
        }.start();

        assertTrue(string.get(5, TimeUnit.SECONDS).isSuccess());
        assertTrue(json.get(5, TimeUnit.SECONDS).isSuccess());
        Set<String> frames = new HashSet<String>();
        int permanent = 0;
        // Reads until all four kinds of frame have been seen and at least four frames have come
        // from the permanent tasks.
        while (frames.size() < 4 || permanent < 4) {
            String frame = device.next(5);
            permanent += frame.startsWith("_RPUPP") || frame.startsWith("_RJUPQ") ? 1 : 0;
            frames.add(frame);
        }
        assertEquals(4, frames.size());
        // String uploads use the RP type and JSON uploads the RJ type, each followed by the
        // three-digit length of the data.
        assertTrue(frames.contains("_RPUPS000001003abc"));
        assertTrue(frames.contains("_RJUPJ000002007{\"a\":1}"));
        assertTrue(frames.contains("_RPUPP000003001x"));
        assertTrue(frames.contains("_RJUPQ000004002[]"));

        stop.set(true);
        ended(stringForever);
        ended(jsonForever);
        // Drains the frames the permanent tasks had already sent, so the next job starts with an
        // empty queue.
        while (null != device.poll(500)) {
            // frames sent before the tasks ended
        }
    }

    @Test
    public void job15DropsResentAndUndecodableCommands() throws Exception {
        String sessionId = device.send("AXA", "");
        // The same session id sent again is dropped, so only the first of these two gets an
        // answer.
        device.send("AXA", sessionId, "");
        // A frame without the _SRV start and the cut-off _SR are dropped without an answer.
        device.write("AXA000001/");
        device.write("_SR");
        // The default id 000000 passes every time, so both of these are answered.
        device.send("AXA", "000000", "");
        device.send("AXA", "000000", "");
        String next = device.send("AXA", "");

        // Answers come in sending order; the interval is still the 2 set in job08.
        assertEquals("_RSAXA" + sessionId + "009002#/#200", device.next(5));
        assertEquals("_RSAXA000000009002#/#200", device.next(5));
        assertEquals("_RSAXA000000009002#/#200", device.next(5));
        assertEquals("_RSAXA" + next + "009002#/#200", device.next(5));
    }

    /**
     * A permanent task's loop goes on through interrupts and exceptions by design; an Error from
     * its data is the one way out, so the test ends its thread with one.
     */
    private static String endWhen(boolean stop, String data) {
        if (stop) {
            // StopUpload extends Error, so catch blocks for Exception do not stop it.
            throw new StopUpload();
        }
        return data;
    }

    private static void ended(Future<ClientResult> task) throws Exception {
        try {
            // Ending normally also counts; a different failure cause fails the assert, and a
            // timeout throws and fails the test.
            task.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof StopUpload);
        }
    }

    private static class StopUpload extends Error {
        private static final long serialVersionUID = 1L;
    }
}
