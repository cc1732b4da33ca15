/*
 * Records named System.nanoTime stamps in static arrays and logs the gaps between consecutive
 * stamps in milliseconds. start() resets the index to 0 and stores a "start" stamp; until it has
 * been called, takeTime records nothing. Both print methods add a final stamp first. The state is
 * shared by all callers and is not cleared after printing.
 */
package com.valdatia.basic.utils;

import android.util.Log;

public class AcurateTimeStamper {

    private static String TAG = "test";

    /**
     * Room for ten stamps, counting the start and end ones.
     */
    static long[] times = new long[10];
    static String[] names = new String[10];
    static int head = -1;

    static StringBuilder sb = new StringBuilder();

    public static void setTag(String s) {
        TAG = s;
    }

    public static void start() {
        head = 0;
        takeTime("start");
    }

    public static void takeTime(String s) {
        if (head >= 0) {
            times[head] = System.nanoTime();
            names[head] = s;
            head++;
            if (head > times.length)
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    public static void printLog() {
        printLog("end");
    }

    public static void printLog(String endmessage) {
        takeTime(endmessage);
        sb.setLength(0);
        sb.append("Times: ");
        sb.append(names[0]);
        for (int i = 1; i < head; i++) {
            sb.append(" -> ");
            // The nanosecond gap becomes milliseconds, printed with fewer decimals the larger it
            // is: 0.005 prints "0.005", 0.42 "0.42", 3.17 "3.2" and 25.4 "25".
            double millisec = (times[i] - times[i - 1]) / 1e6;
            if (millisec < 0.010)
                sb.append(String.format("%.3f", millisec));
            else if (millisec < 1.0)
                sb.append(String.format("%.2f", millisec));
            else if (millisec < 10)
                sb.append(String.format("%.1f", millisec));
            else
                sb.append(String.format("%.0f", millisec));
            sb.append(" -> ");
            sb.append(names[i]);
        }
        sb.append(" = total ");
        // Integer division truncates the total, so 25,900,000 ns shows as 25.
        sb.append((times[head-1] - times[0]) / 1_000_000);
        Log.i(TAG, sb.toString());
    }


    public static void printLogCondensed() {
        printLogCondensed("e");
    }

    public static void printLogCondensed(String endmessage) {
        takeTime(endmessage);
        sb.setLength(0);
        // The condensed line writes "s" in place of the first name and "_" as separators.
        sb.append("T: s");
        for (int i = 1; i < head; i++) {
            sb.append("_ ");
            double millisec = (times[i] - times[i - 1]) / 1e6;
            if (millisec < 0.010)
                sb.append(String.format("%.3f", millisec));
            else if (millisec < 1.0)
                sb.append(String.format("%.2f", millisec));
            else if (millisec < 10)
                sb.append(String.format("%.1f", millisec));
            else
                sb.append(String.format("%.0f", millisec));
            sb.append(" _");
            sb.append(names[i]);
        }
        sb.append(" = ");
        sb.append((times[head-1] - times[0]) / 1_000_000);
        Log.i(TAG, sb.toString());
    }

}
