/*
 * Stand-in for the vendor's download server of the vehicle (engine) database and the dongle firmware
 * (not part of the app), on the shared VendorServer. Like the real download scripts, each script
 * answers a POST with the newest file of its kind in the server's folder, named in the
 * Content-Disposition header; with no such file it answers 404.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DatabaseServer {

    /** Script path -> file name prefix and suffix that it serves. */
    private static final String[][] SCRIPTS = {
            {"/fzdb/download_fzdb.php", "enginedb_", ".db"},
            {"/version/download_firmware_and.php", "drivedeck_and", ".dat"},
            {"/version/download_firmware_ios.php", "drivedeck_ios", ".dat"},
            {"/version/download_firmware_cyp.php", "drivedeck_cyp", ".dat"},
            {"/version/download_firmware_cypdd.php", "drivedeck_cdd", ".dat"},
    };

    /** Serves the files in folder (read at each request). */
    public static void start(File folder) throws IOException {
        for (String[] script : SCRIPTS) {
            VendorServer.serve(script[0], exchange -> {
                VendorServer.readAll(exchange.getRequestBody());
                File newest = newest(folder, script[1], script[2]);
                if (newest == null) {
                    VendorServer.reply(exchange, 404, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + newest.getName() + "\"");
                VendorServer.reply(exchange, 200, Files.readAllBytes(newest.toPath()));
            });
        }
    }

    /** The file of that kind whose name sorts last (the names carry the version at a fixed place). */
    static File newest(File folder, String prefix, String suffix) {
        File best = null;
        File[] files = folder.listFiles();
        if (files == null) return null;
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith(prefix) && name.endsWith(suffix) && (best == null || name.compareTo(best.getName()) > 0)) best = f;
        }
        return best;
    }
}
