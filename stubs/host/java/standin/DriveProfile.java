/*
 * Part of the dongle stand-in (not part of the app): the simulated car's drive, read from a small
 * text file (see stubs/host/profiles/city.txt): the car's VIN, protocol and gearbox, then a table of
 * values over time. Values between two rows change linearly; after the last row they stay.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveProfile {

    public String vin = "";
    /** 1..10 as the dongle reports it ('1'..'9', 'A'). */
    public int protocol = 1;
    public boolean automatic = false;
    /** Column names after "time", e.g. speed, rpm. */
    public final List<String> columns = new ArrayList<>();
    final List<double[]> rows = new ArrayList<>();

    public static DriveProfile load(String file) throws IOException {
        return parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /** The default profile, or the file the system property dongle.profile names. */
    public static DriveProfile loadDefault() throws IOException {
        return load(System.getProperty("dongle.profile", Path.of("stubs", "host", "profiles", "city.txt").toString()));
    }

    public static DriveProfile parse(String text) {
        DriveProfile p = new DriveProfile();
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            switch (f[0]) {
                case "vin": p.vin = f[1]; break;
                case "protocol": p.protocol = Integer.parseInt(f[1], 16); break;
                case "gearbox": p.automatic = f[1].equals("automatic"); break;
                case "time": p.columns.addAll(Arrays.asList(f).subList(1, f.length)); break;
                default:
                    double[] row = new double[f.length];
                    for (int i = 0; i < f.length; i++) row[i] = Double.parseDouble(f[i]);
                    p.rows.add(row);
            }
        }
        return p;
    }

    public boolean has(String column) {
        return columns.contains(column);
    }

    /** The value of the column at the time (seconds); 0 for a column the profile lacks. */
    public double value(String column, double seconds) {
        int c = columns.indexOf(column) + 1;
        if (c == 0 || rows.isEmpty()) return 0;
        double[] prev = rows.get(0);
        if (seconds <= prev[0]) return prev[c];
        for (double[] row : rows) {
            if (seconds <= row[0]) {
                double f = (seconds - prev[0]) / (row[0] - prev[0]);
                return prev[c] + f * (row[c] - prev[c]);
            }
            prev = row;
        }
        return prev[c];
    }
}
