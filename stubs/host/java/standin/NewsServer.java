/*
 * Stand-in for the news server (not part of the app). It holds news files named
 * VARIANT_LANGUAGE_VERSION_NEWS.txt and, asked with the fields language, ddversion (the variant) and
 * datum (the version the app has), sends the newest file of that language and variant when it is
 * newer, as an attachment under its name; otherwise it sends nothing.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class NewsServer {

    /** File name -> text. */
    public static final Map<String, String> files = new TreeMap<>();

    public static void start() throws Exception {
        VendorServer.startHttps("download.news-vendor.example");
        VendorServer.serve("/news/news.php", exchange -> {
            Map<String, String> form = VendorServer.form(exchange);
            String best = null;
            int bestVersion = parse(form.get("datum"));
            for (String name : files.keySet()) {
                String[] parts = name.split("_");
                if (parts.length > 3 && parts[0].equals(form.get("ddversion")) && parts[1].equals(form.get("language"))
                        && parse(parts[2]) > bestVersion) {
                    best = name;
                    bestVersion = parse(parts[2]);
                }
            }
            if (best == null) {
                VendorServer.reply(exchange, 200, new byte[0]);
            } else {
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + best + "\"");
                VendorServer.reply(exchange, 200, files.get(best).getBytes(StandardCharsets.ISO_8859_1));
            }
        });
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
