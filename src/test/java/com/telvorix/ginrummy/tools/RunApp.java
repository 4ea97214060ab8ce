/*
 * Runs AppScreenshot through JUnit, prints each failure's trace to stderr and exits with 0 on
 * success or 1 otherwise, so the calling build step sees the outcome.
 */
package com.telvorix.ginrummy.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** mvn test-compile exec:exec@run-app  ->  target/screenshots/<LauncherActivity>.png */
public final class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppScreenshot.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
