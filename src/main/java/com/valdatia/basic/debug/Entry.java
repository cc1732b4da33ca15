/*
 * Holds a log line's text and color along with a fixed-width time-of-day label built once from a
 * millisecond count, so display code reads all three as final fields.
 */
package com.valdatia.basic.debug;

public final class Entry {
    public final String text;
    public final int color;
    public final String timetext;

    /**
     * One builder is reused by every construction instead of being allocated per entry, so it is
     * cleared before each use.
     */
    private static final StringBuilder sb = new StringBuilder();

    public Entry(String t, int c, long l) {
        text = t;
        color = c;
        // Splits the milliseconds into parts: 3723004 gives 4 ms, 3 s, 2 min and 1 h, which the
        // padding below turns into " 1:02:03.004".
        int milli = (int) (l % 1000);
        int sec = (int) ((l / 1000) % 60);
        int min = (int) ((l / (1000 * 60)) % 60);
        int hour = (int) ((l / (1000 * 3600)) % 24);

        sb.setLength(0);
        if (hour < 10)
            sb.append(" ");
        sb.append(Integer.toString(hour));
        if (min < 10)
            sb.append(":0");
        else
            sb.append(":");
        sb.append(Integer.toString(min));
        if (sec < 10)
            sb.append(":0");
        else
            sb.append(":");
        sb.append(Integer.toString(sec));
        if (milli < 10)
            sb.append(".00");
        else if (milli < 100)
            sb.append(".0");
        else
            sb.append(".");
        sb.append(Integer.toString(milli));
        timetext = sb.toString();
    }
}
