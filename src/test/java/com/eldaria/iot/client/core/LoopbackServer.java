package com.eldaria.iot.client.core;

import static org.junit.Assert.assertNotNull;

import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.constants.ClientConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tests' own server on 127.0.0.1, playing the dispatcher or the platform server: it queues
 * what a device sends, a frame at a time, and sends frames back.
 */
public class LoopbackServer implements Closeable {

    /**
     * The exact heartbeat frame a device sends; any frame that differs by even a byte goes to the
     * frames queue instead.
     */
    public static final String PING = "_PGAXT000000001P";

    /**
     * Put on the frames queue when the reader stops. awaitClosed looks for it, and next or poll
     * can also return it as an ordinary frame.
     */
    private static final String CLOSED = "<closed>";

    /** session ids stay unique in the whole run, since SessionLRUCache drops a repeat */
    private static final AtomicInteger SESSION_ID = new AtomicInteger(100);

    private final ServerSocket serverSocket;
    private final BlockingQueue<Connection> connections = new LinkedBlockingQueue<Connection>();

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports.
        this(0);
    }

    public LoopbackServer(int port) throws IOException {
        // Backlog of 50, bound to the loopback address only.
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until a device connects; closing the server socket makes accept
                        // throw, which ends this thread.
                        connections.add(new Connection(serverSocket.accept()));
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** a port that nothing listens on now */
    public static int freePort() throws IOException {
        // Binds to let the system choose a port, then closes it so that the caller can bind the
        // same port later, as ClientBootloaderTest does for its dispatcher.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * removes the saved settings, puts back the defaults that they change, and forgets the device
     * that an earlier start cached
     */
    public static void reset() {
        DeviceCache.clear();
        DeviceCache.isReady = false;
        ClientConstants.deleteSettingsFile(ClientConstants.SettingsPing.class);
        ClientConstants.deleteSettingsFile(ClientConstants.SettingsDispatcher.class);
        // Restores 60 and 200, the values that DevBootloaderTest lowers to 1 and 3 and that
        // settings files can change.
        ClientConstants.PING_INTERVAL = 60;
        ClientConstants.MAX_READ_IDLE = 200;
        ClientConstants.DISPATCHER_HOST = null;
        ClientConstants.DISPATCHER_PORT = null;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public Connection awaitConnection(long seconds) throws InterruptedException {
        // Waits up to the given seconds; the assert fails the test when no device connected.
        Connection connection = connections.poll(seconds, TimeUnit.SECONDS);
        assertNotNull("no connection within " + seconds + " s", connection);
        return connection;
    }

    /** null when no device connects within the time */
    public Connection pollConnection(long seconds) throws InterruptedException {
        return connections.poll(seconds, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Daemon threads, so the blocked accept loop and readers do not keep the JVM alive after
        // the tests.
        thread.setDaemon(true);
        thread.start();
    }

    public static class Connection {

        private final Socket socket;
        private final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
        private final BlockingQueue<String> pings = new LinkedBlockingQueue<String>();

        /** whether each heartbeat gets an AXT answer */
        public volatile boolean answerPings = true;

        Connection(Socket socket) {
            this.socket = socket;
            daemon(new Runnable() {
                @Override
                public void run() {
                    read();
                }
            });
        }

        private void read() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                // Reads one byte at a time and checks the whole buffer after each byte, so a frame
                // ends exactly at the first CR LF pair.
                for (int b; -1 != (b = in.read());) {
                    frame.write(b);
                    byte[] bytes = frame.toByteArray();
                    // Reads on unless the last two bytes are CR then LF; a lone LF stays inside
                    // the frame.
                    if ('\n' != b || bytes.length < 2 || '\r' != bytes[bytes.length - 2]) {
                        continue;
                    }
                    // Drops the trailing CR LF and reads the bytes as US-ASCII.
                    String text = new String(bytes, 0, bytes.length - 2, StandardCharsets.US_ASCII);
                    frame.reset();
                    if (PING.equals(text)) {
                        pings.add(text);
                        if (answerPings) {
                            // Sent from this reader thread through the synchronized write, so the
                            // answer cannot interleave with a line a test is writing.
                            write("_SRVAXT000000/OK");
                        }
                    } else {
                        frames.add(text);
                    }
                }
            } catch (IOException e) {
                // closed
            }
            // Reached both at end of stream and on an I/O error, so the marker comes exactly once
            // for each connection.
            frames.add(CLOSED);
        }

        /** writes one line, CRLF added */
        public synchronized void write(String line) {
            try {
                socket.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                socket.getOutputStream().flush();
            } catch (IOException e) {
                // Turns the failure into an unchecked exception, which fails the calling test.
                throw new IllegalStateException(e);
            }
        }

        /** sends a server frame with a new session id, and returns that id */
        public String send(String cmd, String content) {
            // Zero-padded to six digits from a counter that starts at 100, so the first id is
            // 000101.
            String sessionId = String.format("%06d", SESSION_ID.incrementAndGet());
            send(cmd, sessionId, content);
            return sessionId;
        }

        public void send(String cmd, String sessionId, String content) {
            // Server frame layout: _SRV, the command, the session id, a slash, then the content,
            // which CommonDecoder splits back apart.
            write("_SRV" + cmd + sessionId + "/" + content);
        }

        /** the next frame that is not a heartbeat; fails when none comes within the time */
        public String next(long seconds) throws InterruptedException {
            String frame = frames.poll(seconds, TimeUnit.SECONDS);
            assertNotNull("no frame within " + seconds + " s", frame);
            return frame;
        }

        /** the next frame, or null when none comes within the time */
        public String poll(long millis) throws InterruptedException {
            return frames.poll(millis, TimeUnit.MILLISECONDS);
        }

        public String nextPing(long seconds) throws InterruptedException {
            // Returns null instead of failing when no heartbeat comes, leaving the check to the
            // caller's assertEquals.
            return pings.poll(seconds, TimeUnit.SECONDS);
        }

        /** true when the device closes this connection within the time */
        public boolean awaitClosed(long seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000;
            // Polls with the time left until the deadline and skips ordinary frames. Once that
            // time is spent, poll stops waiting, and an empty queue ends the loop with false.
            for (String frame; null != (frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS));) {
                if (CLOSED.equals(frame)) {
                    return true;
                }
            }
            return false;
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
