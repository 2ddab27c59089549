/*
 * Checks that DispatcherClient refuses malformed dispatcher answers, with a LoopbackServer playing
 * the dispatcher. For each answer, a client thread connects and the test reads its request. The
 * test then writes the answer and expects three things: the connection closes, the thread's
 * start() returns, and ConnectCache still holds no server host and no port.
 */
package com.eldaria.iot.client.core.handler.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldaria.iot.client.core.LoopbackServer;
import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.client.dispatcher.DispatcherClient;

import org.junit.Test;

public class DispatcherHandlerTest {

    @Test
    public void refusesAnAnswerWithoutOkOrPort() throws Exception {
        LoopbackServer.reset();
        LoopbackServer dispatcher = new LoopbackServer();
        try {
            // Each answer lacks one part: the first starts with NO instead of OK, the second has
            // no address at all, and the third has a host but no _port after it.
            for (String answer : new String[] { "NO127.0.0.1_9001", "OK", "OK127.0.0.1" }) {
                Thread client = lookUp(dispatcher.port());
                LoopbackServer.Connection connection = dispatcher.awaitConnection(5);
                assertEquals("AXTDEV0003", connection.next(5));
                connection.write(answer);

                assertTrue(connection.awaitClosed(5));
                // Waiting at most 10 s means a client that never ends fails the assertFalse below
                // instead of hanging the test run.
                client.join(10000);
                assertFalse(client.isAlive());
                assertNull(answer, ConnectCache.getServerHost());
                assertNull(answer, ConnectCache.getServerPort());
            }
        } finally {
            dispatcher.close();
        }
    }

    /** the dispatcher stage's client, run as the bootloader runs it: start() ends with the connection */
    private static Thread lookUp(int port) {
        final DispatcherClient client = new DispatcherClient("DEV0003", "127.0.0.1", port);
        Thread thread = new Thread() {
            @Override
            public void run() {
                client.start();
            }
        };
        thread.start();
        return thread;
    }
}
