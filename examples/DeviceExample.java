/*
 * Example device application: joins the IoT platform through the dispatcher, or straight to a
 * server, and shuts the library down when its standard input closes or reads "quit".
 *
 * Run: java -cp target/classes:$(cat target/classpath.txt) examples/DeviceExample.java \
 *          dispatcher|direct HOST PORT DEVICE_NO [ICCID]
 */
import com.eldaria.iot.client.core.bootloader.ClientBootloader;
import com.eldaria.iot.client.core.bootloader.DevBootloader;
import com.eldaria.iot.client.core.bootloader.base.Bootloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Only the exact word direct picks the straight connection through DevBootloader; any other first
 * argument, not only dispatcher, goes through ClientBootloader.
 */
public class DeviceExample {

    public static void main(String[] args) throws Exception {
        // Exits with status 2 when fewer than four arguments are given, because the ICCID is the
        // only optional one.
        if (args.length < 4) {
            System.out.println("usage: dispatcher|direct HOST PORT DEVICE_NO [ICCID]");
            System.exit(2);
        }
        String host = args[1];
        // A port that is not a number throws NumberFormatException out of main before anything
        // starts.
        int port = Integer.parseInt(args[2]);
        String iccid = args.length > 4 ? args[4] : null;
        Bootloader bootloader = "direct".equals(args[0]) ?
                new DevBootloader(host, port, args[3], iccid) : new ClientBootloader(host, port, args[3], iccid);

        System.out.println("start: " + bootloader.start());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Blocks on standard input and ends either at end of input, where readLine returns null,
        // or at a line that reads quit after trimming, such as " quit ".
        for (String line; null != (line = in.readLine()) && !"quit".equals(line.trim());) {
            // the library runs on its own threads; this thread only waits for "quit"
        }
        System.out.println("shutdown: " + bootloader.shutdown());
        // Exits with status 0 whatever shutdown reported, which also ends any threads the library
        // still runs.
        System.exit(0);
    }
}
