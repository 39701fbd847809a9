package net.jallanor.anysupport.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app in Robolectric as a phone, from a script file of lines (or standard
 * input when none is given), printing the screen after each line (see Device.HELP).
 */
public class Phone {
    public static void main(String[] args) {
        System.setProperty("phone.script", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
