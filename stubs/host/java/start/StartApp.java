/*
 * Stand-in for the Android host (not part of the app): the start command. It runs the app as Android
 * does, under Robolectric: the manifest's Application, then its launcher Activity. After each step it
 * prints the visible texts of the screen and writes a PNG screenshot to target/start/; then it taps,
 * in turn, each visible text given on the command line.
 *
 *   mvn test-compile exec:java -Dexec.mainClass=start.StartApp -Dexec.classpathScope=test -Dexec.args="Start Skip"
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.taps", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
