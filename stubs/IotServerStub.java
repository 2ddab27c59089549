/*
 * STAND-IN: the IoT platform's dispatcher and server, made only for trying this library here.
 * It is not the platform. It listens on 127.0.0.1, answers what the library sends, and sends the
 * server frames typed on its standard input; it ends when its standard input closes.
 *
 * Run: java stubs/IotServerStub.java DISPATCHER_PORT SERVER_PORT
 * Type: CMD [content], e.g. "ADV", "AXB 030090", "AAC 127.0.0.1_9100".
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IotServerStub {

    private static final String HOST = "127.0.0.1";

    /** the device connected last: a new connection replaces the old one */
    private static volatile Socket device;

    public static void main(String[] args) throws Exception {
        int dispatcherPort = Integer.parseInt(args[0]);
        int serverPort = Integer.parseInt(args[1]);
        InetAddress loopback = InetAddress.getByName(HOST);
        ServerSocket dispatcher = new ServerSocket(dispatcherPort, 50, loopback);
        ServerSocket server = new ServerSocket(serverPort, 50, loopback);
        System.out.println("stand-in dispatcher on " + HOST + ":" + dispatcherPort + ", server on " + HOST + ":" + serverPort);

        daemon(() -> {
            while (true) {
                try (Socket socket = dispatcher.accept()) {
                    System.out.println("dispatcher <- " + readFrame(socket.getInputStream()));
                    String answer = "OK" + HOST + "_" + serverPort;
                    socket.getOutputStream().write((answer + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    System.out.println("dispatcher -> " + answer);
                }
            }
        });
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                device = socket;
                System.out.println("server: device connected from " + socket.getRemoteSocketAddress());
                daemon(() -> read(socket));
            }
        });

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.US_ASCII));
        int sessionId = 0;
        for (String line; null != (line = in.readLine());) {
            String[] parts = line.trim().split(" ", 2);
            if (parts[0].length() != 3) {
                System.out.println("type CMD [content], CMD 3 letters");
                continue;
            }
            send(String.format("_SRV%s%06d/%s", parts[0], ++sessionId, parts.length > 1 ? parts[1] : ""));
        }
        System.exit(0);
    }

    /** prints every frame of one device connection, and answers each heartbeat with AXT */
    private static void read(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        for (String frame; null != (frame = readFrame(in));) {
            System.out.println("server <- " + frame);
            if (frame.startsWith("_PGAXT")) {
                send("_SRVAXT000000/OK");
            }
        }
        System.out.println("server: device connection closed");
    }

    private static synchronized void send(String frame) throws IOException {
        Socket socket = device;
        if (null == socket || socket.isClosed()) {
            System.out.println("no device connected");
            return;
        }
        OutputStream out = socket.getOutputStream();
        out.write((frame + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        System.out.println("server -> " + frame);
    }

    /** one frame up to CRLF, without it; null at the end of the stream */
    private static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int previous = -1;
        for (int b; -1 != (b = in.read());) {
            if ('\r' == previous && '\n' == b) {
                byte[] bytes = frame.toByteArray();
                return new String(bytes, 0, bytes.length - 1, StandardCharsets.US_ASCII);
            }
            frame.write(b);
            previous = b;
        }
        return null;
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                System.out.println("stand-in: " + e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
