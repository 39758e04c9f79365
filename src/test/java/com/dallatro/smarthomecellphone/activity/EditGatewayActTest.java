/*
 * Opens EditGatewayAct from the cloud host list's edit entry for Cottage and saves a new name. It
 * checks that the save thread dies inside WebServiceApi.modifyGw with a NullPointerException
 * before any updateGw reaches the cloud. The default uncaught-exception handler is replaced by one
 * that records the error, and it is restored in finally even if the wait fails, so later tests get
 * the app's handler back. After the failure the gateway keeps the name "Cottage" and the screen
 * stays open.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.network.WebServiceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.CloudSession;
import testing.Screens;
import testing.StandIn;

/** Renaming a gateway from the cloud host list's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class EditGatewayActTest {

    @Test
    public void renameStopsWherePlaceholderKeyFailsAndWorkerDies() {
        Activity list = CloudSession.hostList();
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        CloudSession.longPress(grid, 1);
        CloudSession.pick(list.getString(R.string.edit));
        Intent edit = CloudSession.nextScreen();
        assertEquals(EditGatewayAct.class.getName(), edit.getComponent().getClassName());
        Activity screen = Screens.start(edit);
        assertEquals("Cottage", ((TextView) screen.findViewById(R.id.tv_gateway_name)).getText().toString());

        // the save thread catches only JSONException; what escapes it would reach the app's
        // CrashHandler, which ends the process, so the test takes it instead
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        // Kept so the finally block can reinstate it.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> escaped.set(error));
        try {
            ((EditText) screen.findViewById(R.id.et_gateway_name)).setText("Barn");
            screen.findViewById(R.id.save).performClick();
            // The wait ends only once the save thread has thrown, so no assertion runs before the
            // failure.
            StandIn.until(() -> escaped.get() != null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }

        // updateGw is built with network.WebServiceApi's placeholder key, which is no AES key:
        // encrypting the first field fails before anything is sent
        assertTrue(escaped.get() instanceof NullPointerException);
        boolean inModifyGw = false;
        // Walks every frame, because the exception may come from a call made inside modifyGw; any
        // frame of that method is enough.
        for (StackTraceElement frame : escaped.get().getStackTrace()) {
            inModifyGw |= frame.getClassName().equals(WebServiceApi.class.getName()) && frame.getMethodName().equals("modifyGw");
        }
        assertTrue(inModifyGw);
        assertFalse(GatewayStandIn.get().cloudCalls().contains("soap updateGw"));
        // The name is read back from gateway D1000002's record, which shows the rename never
        // reached it.
        assertEquals("Cottage", Home.str(GatewayStandIn.get().gateway("D1000002"), "Gwname"));
        assertFalse(screen.isFinishing());
    }
}
