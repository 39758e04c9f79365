/*
 * Drives the default uncaught-exception handler by hand and checks that a crash report lands in
 * GatewayStandIn's home under "feedback". A temporary SecurityManager turns the handler's exit
 * into a SecurityException. The handler runs on a worker thread so the test thread can keep
 * polling for the report. The previous manager is put back in finally whatever the outcome.
 */
package com.dallatro.smarthomecellphone.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.Session;
import testing.StandIn;

/** An uncaught exception's report goes through MessagePublisher and PostUploadThread to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionReportReachesTheCloud() throws Exception {
        Session.signInOnLan();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Session.signInOnLan must run first; the check proves the default handler in place after
        // sign-in is a CrashHandler.
        assertTrue(handler instanceof CrashHandler);

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the handler ends with System.exit(1): keep the test JVM
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // crashed is never started; it only supplies the Thread argument passed to the handler.
        Thread crashed = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        try {
            // Running the handler on its own thread leaves the test thread free to poll for the
            // report while the handler works.
            Thread worker = new Thread(() -> {
                try {
                    handler.uncaughtException(crashed, new IllegalStateException("test crash"));
                } catch (SecurityException expected) {
                    // System.exit refused
                }
            });
            worker.start();
            List<Map<String, Object>> reports = Home.list(GatewayStandIn.get().home().root(), "feedback");
            StandIn.until(() -> !reports.isEmpty());
            // join waits at most 10 s and its outcome is not checked, so a handler still running
            // then does not fail the test.
            worker.join(10000);
            Map<String, Object> report = reports.get(0);
            // Both fields are compared as strings, exactly as the report record holds them.
            assertEquals("2", report.get("topic"));
            assertEquals("3", report.get("platform"));
            assertTrue(String.valueOf(report.get("content")).contains("test crash"));
        } finally {
            // Restoring in finally keeps the exit-refusing manager from reaching later tests, even
            // when an assertion above fails.
            System.setSecurityManager(before);
        }
    }
}
