/*
 * Turns per-label durations into a text breakdown of percentages, one line per label, plus an
 * optional Rest line for time outside them.
 */
package app.gl;

public class Profiler
{
    private long   lastMarkTime =  0;
    int   index = 0;
    private long   startTime    = 0;
    private long   endTime      = 0;
    private boolean   includeRest = false;
    private long   pausedTime   = 0;
    private long   pauseStart   = 0;
    private long[] durations;
    String[] labels;

    StringBuilder output = new StringBuilder();

    public Profiler(String[] labels)
    {
        this.labels = labels;
        this.durations = new long[labels.length];
    }

    public String buildReport()
    {
        long total = endTime - startTime;
        long used = 0;
        for (long duration : durations)
            used += duration;
        // With includeRest off the labels share 100%: durations 30 and 10 give a total of 40, so
        // 75.0% and 25.0%. With it on, endTime - startTime is the base and Rest gets the
        // remainder.
        total = includeRest ? total : used;

        // output is reused, so each call overwrites the previous report text.
        output.setLength(0);
        output.append("time spent doing:\n");
        for (int i = 0; i < durations.length; i ++)
            output.append(String.format("%-10s: %5.1f%%\n", labels[i], 100.0 * durations[i] / total));
        double rest = 1.0 - (double)used / total;
        if (includeRest)
            output.append(String.format("%-10s: %5.1f%%", "Rest", rest * 100.0));
        return output.toString();
    }

    @Override
    public String toString()
    {
        return buildReport();
    }

}
