/*
 * Checks that settings objects are saved to and read back from files in the temp directory, that
 * initSettings copies them into the shared constants, and that a file holding the wrong class
 * reads as null. After each test, LoopbackServer.reset deletes the files and restores the
 * defaults, because the constants are static and other tests read them.
 */
package com.eldaria.iot.client.core.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.LoopbackServer;
import com.eldaria.iot.client.core.cache.ConnectCache;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class ClientConstantsTest {

    @After
    public void reset() {
        LoopbackServer.reset();
    }

    @Test
    public void savesReadsAndAppliesSettings() {
        assertTrue(ClientConstants.writeSettingsFile(new ClientConstants.SettingsPing(30, 90)));
        assertTrue(ClientConstants.writeSettingsFile(new ClientConstants.SettingsDispatcher("dispatcher.test", 9100)));
        // Each file is named after its settings class and lives in java.io.tmpdir.
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "psd-client-SettingsPing").isFile());
        assertEquals(90, ClientConstants.readSettingsFile(ClientConstants.SettingsPing.class).getTimeout());

        ClientConstants.initSettings();
        assertEquals(30, ClientConstants.PING_INTERVAL);
        assertEquals(90, ClientConstants.MAX_READ_IDLE);
        assertEquals("dispatcher.test", ClientConstants.DISPATCHER_HOST);
        // The dispatcher port is checked through ConnectCache rather than through a constant.
        assertEquals(Integer.valueOf(9100), ConnectCache.getDispatcherPort());

        ClientConstants.deleteSettingsFile(ClientConstants.SettingsPing.class);
        assertNull(ClientConstants.readSettingsFile(ClientConstants.SettingsPing.class));
    }

    @Test
    public void readsAFileHoldingAnotherClassAsNull() {
        ClientConstants.writeSettingsFile(new ClientConstants.SettingsDispatcher("dispatcher.test", 9100));
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // After the rename, the SettingsPing file holds a SettingsDispatcher object.
        assertTrue(new File(tmp, "psd-client-SettingsDispatcher").renameTo(new File(tmp, "psd-client-SettingsPing")));

        assertNull(ClientConstants.readSettingsFile(ClientConstants.SettingsPing.class));
        ClientConstants.initSettings();
        // The interval keeps its default of 60, because initSettings ignores the mismatched file.
        assertEquals(60, ClientConstants.PING_INTERVAL);
    }
}
