package app.log;

import android.util.Log;

import java.util.ArrayList;

/**
 * Logs messages to logcat and, while a record list is set, also appends them to that list.
 */
public abstract class Logger
{

    /**
     * Whether logging is enabled.
     */
    public static volatile boolean enabled;

    /**
     * Enabled state saved while records are being collected.
     */
    private volatile static boolean wasEnabled;

    /**
     * Collected log lines, or null when not recording.
     */
    private static ArrayList <String> records;

    /**
     * Some persistent object to build messages.
     */
    private static StringBuilder     builder = new StringBuilder(10000);

    /**
     * Logs DEBUG level messages.
     * 
     * @param wat the log message
     */
    public synchronized static void debug(String wat)
    {
        log('d', wat);
    }

    /**
     * Log an ERROR message.
     * 
     * @param wat the log message
     */
    public synchronized static void error(String wat)
    {
        log('e', wat);
    }

    /**
     * Logs INFO messages.
     * 
     * @param wat the message
     */
    public synchronized static void info(String wat)
    {
        log('i', wat);
    }

    private static void log(char level, String wat)
    {
        if (enabled)
        {
            logToLogcat(level, wat);         // always goes to logcat
            if (records != null)             // also recorded while a list is set
                appendRecord(level, wat);
        }
    }

    private static void appendRecord(char level, String wat)
    {
        // Index 4 counts fixed frames from the stack trace call down through this method, log and
        // the public logging method, so adding or removing a call level between them picks the
        // wrong file.
        String fileName = Thread.currentThread().getStackTrace()[4].getFileName(); // file of the code that called the public logging method
        // Strips the last five characters, so "Player.java" becomes "Player"; names without that
        // suffix lose other text.
        String file     = fileName.substring(0, fileName.length() - 5); // removes .java from name

        // The builder is shared, so reuse depends on callers holding the class lock, as the
        // synchronized public methods do.
        builder.setLength(0);
        // Seconds with a fraction, e.g. 1500 ms becomes 1.5.
        builder.append((double)System.currentTimeMillis() / (double)1000);
        builder.append(";").append(level);
        builder.append(";").append(file);
        builder.append(";").append(wat);
        builder.append(";\n");

        records.add(builder.toString());
    }

    private static void logToLogcat(char level, String wat)
    {
        switch (level)
        {
            case 'v': Log.v("test", wat); break;
            case 'd': Log.d("test", wat); break;
            case 'i': Log.i("test", wat); break;
            case 'w': Log.w("test", wat); break;
            case 'e': Log.e("test", wat); break;
            // Unknown levels skip logcat but are still recorded.
            default:
        }
    }

    /**
     * A non-null list saves the current enabled flag and forces logging on; null restores the
     * saved flag.
     */
    public synchronized static void setRecords(ArrayList records)
    {
        Logger.records = records;
        if (records != null)
        {
            // enable logging while recording
            wasEnabled = enabled;
            enabled    = true;
        }
        else
        {
            // restore the previous state
            enabled = wasEnabled;
        }
    }

    /**
     * Logs VERBOSE messages.
     * 
     * @param wat the message
     */
    public synchronized static void verbose(String wat)
    {
        log('v', wat);
    }

    /**
     * Logs WARN level messages.
     * 
     * @param wat the log message
     */
    public synchronized static void warn(String wat)
    {
        log('w', wat);
    }

}
