/*
 * Writes a throwable to a new text file in the app's external files directory, named from the
 * current time in ms. It writes the message, each stack frame, a Cause header and then the cause's
 * frames if there is a cause. Write errors are only logged.
 */
package app.bluetooth;

import android.util.Log;

import app.application.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class CrashLogger {

    public static boolean loggingEnabled;
    public static double primaryValue;
    public static double secondaryValue;

    public static void writeCrashLog(Throwable err) {

        File logFile = new File(StorageUtils.getExternalDir(), "Log" + System.currentTimeMillis() + ".txt");
        // A log file from the same millisecond is replaced.
        if (logFile.exists()) {
            logFile.delete();
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile), 128000)) {

            // log the error message
            writer.write(err.getMessage() + "\r\n\n");

            // log the stack trace
            for (StackTraceElement traceElement : err.getStackTrace()) {
                writer.write(traceElement.toString() + "\r\n");
            }

            // log cause
            writer.write("\n\nCause:\r\n\n");
            // Only the cause's frames are written, not its message; the header appears even when
            // there is no cause.
            Throwable cause = err.getCause();
            if (cause != null) {
                for (StackTraceElement traceElement : cause.getStackTrace()) {
                    writer.write(traceElement.toString() + "\r\n");
                }
            }
        } catch (IOException ioException) {
            Log.e("test", "write crash ", ioException);
        } finally {
            Log.v("test", "file exists: " + logFile.exists());
        }
    }
}
