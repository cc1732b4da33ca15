/*
 * Stand-in for the activation (licence) server (not part of the app). It always refuses: whatever key
 * or MAC it is sent, its one post carries the MAC "-1", which the app reads as "denied".
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ActivationServer {

    /** Every form the server received, for tests. */
    public static final List<Map<String, String>> received = new ArrayList<>();

    public static void start() throws IOException {
        VendorServer.serve("/activate.php", exchange -> {
            received.add(VendorServer.form(exchange));
            String post = "{\\\"mac\\\":\\\"-1\\\",\\\"porsche\\\":\\\"0\\\",\\\"bmw\\\":\\\"0\\\",\\\"audi\\\":\\\"0\\\","
                    + "\\\"mercedes\\\":\\\"0\\\",\\\"mini\\\":\\\"0\\\",\\\"volkswagen\\\":\\\"0\\\"}";
            VendorServer.reply(exchange, 200, ("{\"posts\":[{\"post\":\"" + post + "\"}]}").getBytes(StandardCharsets.UTF_8));
        });
    }
}
