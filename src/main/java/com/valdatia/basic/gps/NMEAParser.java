/*
 * Turns one GPRMC sentence, given as a char array, into an android Location. parse rejects input
 * that does not start with "$GPRMC", matches the whole array against one regular expression and
 * passes the Matcher to parseRMC. parseRMC drops sentences whose status is not "A" or whose
 * checksum differs. It then converts the captured group strings through the helper methods into
 * degrees, metres per second, bearing and a UTC timestamp. A parse failure in any helper ends as a
 * null result rather than an exception.
 */
package com.valdatia.basic.gps;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import java.nio.CharBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for NMEA sentences (GPRMC)
 */
public class NMEAParser {

    private static final String P_FLOAT = "(\\d+[.]?\\d*)";
    private static final float KNOTS2MPS = 0.514444F;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyy");
    // note: only some sentences are supported
    private static final Pattern GPRMC = Pattern.compile("[$]GPRMC,(\\d+[.]?\\d*),(\\w),(\\d{2})(\\d{2}[.]?\\d*),(\\w),(\\d{3})(\\d{2}[.]?\\d*),(\\w),(\\d+[.]?\\d*),(\\d+[.]?\\d*),(\\d{6}),(\\d+[.]?\\d*)?,(\\w)?,(\\w)[*]([0-9a-fA-F]{2})");
    private static final Pattern GPGGA = Pattern.compile("[$]GPGGA,(\\d+[.]?\\d*),(\\d{2})(\\d{2}[.]?\\d*),(\\w),(\\d{3})(\\d{2}[.]?\\d*),(\\w),(\\d),(\\d+),(\\d+[.]?\\d*),(\\d+[.]?\\d*),(\\w),(\\d+[.]?\\d*),(\\w),(\\d+[.]?\\d*)?,(\\d{4})?[*]([0-9a-fA-F]{2})");

    static {
        // UTC is set so parsing gives the same millisecond values on every device; the device's
        // default zone would shift both the date and time parts by its offset.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static Location parse(char[] btstream) {
        // The length checks come before the index reads so a short array cannot be read past its
        // end.
        if (btstream.length < 3 || btstream[0] != '$' || btstream[1] != 'G' || btstream[2] != 'P') {
            Log.w("test", "kein $GP");
            return null;
        }
        if (btstream.length < 6 || btstream[3] != 'R' || btstream[4] != 'M' || btstream[5] != 'C') {
            Log.w("test", "kein RMC");
            return null;
        }
        // Wrapping lets the Matcher read the array as a CharSequence; matches() needs the whole
        // array to fit, so any character after the two checksum digits, such as a line ending,
        // rejects the sentence.
        CharBuffer cb = CharBuffer.wrap(btstream);
        Matcher m = GPRMC.matcher(cb);
        if (m.matches()) {
            return parseRMC(m);
        } else {
            Log.e("test", "kein regex match " + Arrays.toString(btstream));
        }
        return null;
    }

    String test1 = "$GPRMC,132633.487,V,,,,,0.00,0.00,070318,,,N*4D";
    String test2 = "$GPRMC,132805.400,A,4857.2268,N,01236.7618,E,0.09,235.58,070318,,,A*64";
    String test3 = "$GPRMC,132805.600,A,4857.2268,N,01236.7621,E,0.18,235.58,070318,,,A*6C";
    String test4 = "$GPRMC,144306.200,A,4857.2560,N,01236.7084,E,0.00,235.52,120318,,,D*65";
    char[] testc = new char[]{'$', 'G', 'P', 'R', 'M', 'C', ',', '1', '4', '4', '3', '0', '6', '.', '2', '0', '0', ',', 'A', ',', '4', '8', '5', '7', '.', '2', '5', '6', '0', ',', 'N', ',', '0', '1', '2', '3', '6', '.', '7', '0', '8', '4', ',', 'E', ',', '0', '.', '0', '0', ',', '2', '3', '5', '.', '5', '2', ',', '1', '2', '0', '3', '1', '8', ',', ',', ',', 'D', '*', '6', '5'};

    /**
     * Runs the sample strings and the char array through the pattern and parseRMC, logging a match
     * failure or the resulting Location for each.
     */
    public void test() {
        Location loc = null;
        Matcher m = GPRMC.matcher(test1);
        if (m.matches())
            loc = parseRMC(m);
        else Log.e("test", "no match 1");
        if (loc != null)
            Log.i("test", "loc1 " + loc.toString());
        m = GPRMC.matcher(test2);
        if (m.matches())
            loc = parseRMC(m);
        else Log.e("test", "no match 2");
        if (loc != null)
            Log.i("test", "loc2 " + loc.toString());
        m = GPRMC.matcher(test3);
        if (m.matches())
            loc = parseRMC(m);
        else Log.e("test", "no match 3");
        if (loc != null)
            Log.i("test", "loc3 " + loc.toString() + " time " + new Date(loc.getTime()).toString());
        CharBuffer cb = CharBuffer.wrap(testc);
        m = GPRMC.matcher(cb);
        if (m.matches())
            loc = parseRMC(m);
        else Log.e("test", "no match 4");
        if (loc != null)
            Log.i("test", "loc4 " + loc.toString() + " time " + new Date(loc.getTime()).toString());
    }

    //     *    0    UTC Time
    //          1    Active or Void (A,V)
    //     *  2,3    Latitude (deg,min.dec) + NS (N,S)
    //     *  4,5    Longitude (deg,min.dec) + EW (E,W)
    //          6    Speed Over Ground [Knots]
    //          7    Course over Ground [Degrees]
    //     *    8    Date DDMMYY [UTC]
    //          9    Magnetic Variation [optional; Degrees]
    //          10   Magnetic Variation Reference (E,W) [optional]
    //          11   Mode (A,E,D,N,S)
    //     *   12   checksum
    public static Location parseRMC(Matcher m) {
        Location loc = null;
        // Group numbers follow the pattern's capturing groups: 1 time, 2 status, 3 to 5 latitude,
        // 6 to 8 longitude, 9 speed, 10 course, 11 date and 15 checksum.
        String status = m.group(2);
        // A: "valid data"
        if (!"A".equals(status)) {
            Log.e("test", "parse RMC, kein A status "+status);
            return null;
        }
        // Status is checked first, so a sentence not marked "A" is rejected even when its checksum
        // is right.
        if (!checksumOk(m)) {
            Log.e("test", "parse RMC, checksum mismatch");
            return null;
        }
        try {
            loc = new Location("NMEA_RMC");
            loc.setLatitude(latitude2db(m.group(3), m.group(4), m.group(5)));
            loc.setLongitude(longitude2db(m.group(6), m.group(7), m.group(8)));
            // Knots become metres per second, for example 0.18 knots gives about 0.0926 m/s.
            loc.setSpeed(knots2mps(m.group(9)));
            loc.setBearing(Float.parseFloat(m.group(10)));
            long time = getTime(m.group(11), m.group(1));
            loc.setTime(time);
            // Elapsed realtime is the time since boot at which this sentence was parsed.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        } catch (Exception e) {
            // Number and date parse failures from the helpers end here, so the caller gets null
            // instead of a half-filled Location.
            Log.e("test", "ex ", e);
            loc = null;
        }
        return loc;
    }

    private static boolean checksumOk(Matcher m) {
        String s = m.group(0);
        int end = s.lastIndexOf('*');
        int sum = 0;
        // XOR of every character after '$' and before the last '*'; the sentence passes only when
        // this equals the two hex digits of group 15.
        for (int i = 1; i < end; i++)
            sum ^= s.charAt(i);
        return sum == Integer.parseInt(m.group(15), 16);
    }


    /**
     * Example: time "132805.400" gives 48,485,400 ms (13:28:05.400), which is added to midnight of
     * the date. An unparseable value throws an IllegalArgumentException.
     */
    static long getTime(String date, String time) {
        long l = 0;
        try {
            int dot = time.indexOf('.');
            // The "HHmmss" pattern cannot read a fraction, so only the part before the dot is
            // parsed; the result lies on the epoch day and is added to the date's midnight.
            long ltime = TIME_FORMAT.parse(dot < 0 ? time : time.substring(0, dot)).getTime();
            // The dot+1 check skips a time that ends in a bare dot; substring(dot) keeps the dot,
            // so ".400" parses as 0.4 and adds 400 ms.
            if (dot >= 0 && dot + 1 < time.length())
                ltime += Math.round(Double.parseDouble(time.substring(dot)) * 1000);
            long ldate = DATE_FORMAT.parse(date).getTime();
            l = ldate + ltime;
        } catch (ParseException e) {
            // The checked ParseException is rethrown unchecked, and parseRMC's catch turns it into
            // a null result.
            throw new IllegalArgumentException(e);
        }
        return l;
    }

    static double latitude2db(String h, String min, String NS) {
        // Degrees and decimal minutes are joined: "48" and "57.2268" give 48 + 57.2268/60 =
        // 48.95378; "S" makes the result negative.
        double lat = Double.parseDouble(h);
        lat += Double.parseDouble(min) / 60;
        if (NS.equals("S"))
            lat = -lat;
        return lat;
    }

    static double longitude2db(String h, String min, String EW) {
        // Same as latitude2db with a three-digit degree group: "012" and "36.7618" give about
        // 12.61270, negated for "W".
        double lon = Double.parseDouble(h);
        lon += Double.parseDouble(min) / 60;
        if (EW.equals("W"))
            lon = -lon;
        return lon;
    }

    static float knots2mps(String s) {
        double knots = Double.parseDouble(s);
        return (float) (KNOTS2MPS * knots);
    }

}
