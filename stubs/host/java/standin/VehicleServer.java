/*
 * Stand-in for the vendor's vehicle collection server (not part of the app): the app's detection
 * wizard (VehicleUploadTask) posts each newly detected car to it. It stores every form it receives
 * and answers with the number of cars stored so far.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VehicleServer {

    /** Every form the server received. */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        VendorServer.serve("/newfz2.php", exchange -> {
            received.add(VendorServer.form(exchange));
            VendorServer.reply(exchange, 200, ("stored " + received.size()).getBytes(StandardCharsets.UTF_8));
        });
    }
}
