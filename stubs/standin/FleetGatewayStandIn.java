/*
 * Stand-in for the fleet hour-meter gateway ("10012 - Fleet"): a Bluetooth classic device on the
 * serial port profile whose name contains "SIGILO". For each request "u" + a 6-character meter id
 * it answers "56" + the meter's seconds in 8 hex digits + the id + "\n", from the meters it holds;
 * a meter it does not hold gets no answer. The test or the start joins it to a bonded device's
 * socket streams (Robolectric's Bluetooth shadows).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FleetGatewayStandIn {
    public static final String NAME = "SIGILO GATEWAY";
    private static final int ID_LENGTH = 6;

    /** Seconds of each meter the gateway reaches, by meter id (upper case). */
    public final Map<String, Long> meters = new ConcurrentHashMap<>();

    /** Answers the requests read from requests on replies, on its own thread, until the link ends. */
    public Thread serve(final InputStream requests, final OutputStream replies) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int b;
                    while ((b = requests.read()) != -1) {
                        if (b != 'u') {
                            continue;
                        }
                        StringBuilder id = new StringBuilder();
                        while (id.length() < ID_LENGTH && (b = requests.read()) != -1) {
                            id.append((char) b);
                        }
                        Long seconds = meters.get(id.toString().toUpperCase(Locale.US));
                        if (seconds != null) {
                            replies.write(String.format(Locale.US, "56%08X%s\n", seconds, id).getBytes("US-ASCII"));
                            replies.flush();
                        }
                    }
                } catch (IOException e) {
                    // the link was closed
                }
            }
        }, "fleet-gateway-stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
