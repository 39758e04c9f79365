package com.dallatro.smarthomecellphone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.activity.MainActivity;
import com.dallatro.smarthomecellphone.storage.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import gateway.GatewayStandIn;
import testing.CloudSession;
import testing.Screens;
import testing.StandIn;

/** Switching gateways in the dialog MainActivity shows after an account sign-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayLoginDialogTest {

    @After
    public void closeLink() {
        // Closing the login socket after every test keeps one test's gateway link from carrying
        // into the next test in the same JVM.
        com.sdk.login.LoginClient.closeSocket();
    }

    /**
     * Reads the name shown in one grid cell. getChildAt gives null for a cell that is not laid out
     * yet, so callers wait for the child count first.
     */
    private static String row(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_gateway_name)).getText().toString();
    }

    private static long logins() {
        return GatewayStandIn.get().receivedLines().stream().filter(l -> l.startsWith("SolaLogin")).count();
    }

    @Test
    public void switchesToTheOtherGatewayAndItsRoomsShow() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = CloudSession.signIn();
        // a returning user: the first-run host choice was shown on an earlier run
        context.getSharedPreferences("first_run", Context.MODE_PRIVATE).edit().putBoolean("first_home_show", false).commit();
        Screens.start(main);
        // The dialog is taken as the latest one Robolectric recorded, so it must be the last
        // dialog the started MainActivity shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GatewayLoginDialog);
        GridView grid = (GridView) dialog.findViewById(R.id.lsv_gateways_dialog);
        // The gateway list arrives asynchronously. Waiting for two children also makes both row()
        // calls below find a laid-out cell.
        StandIn.until(() -> grid.getChildCount() == 2);
        assertEquals("Home", row(grid, 0));
        assertEquals("Cottage", row(grid, 1));

        // Position 1 is "Cottage". Its login starts a new screen, which is an introduction on a
        // first login and MainActivity otherwise.
        grid.getChildAt(1).performClick();
        Activity next = Screens.start(CloudSession.nextScreen());
        if (!(next instanceof MainActivity)) { // the introduction shown on the first login
            next.findViewById(R.id.experience).performClick();
            next = Screens.start(CloudSession.nextScreen());
        }
        assertEquals("D1000002", AppPreferences.getLastLoginInfo(context).getDevid());
        assertTrue(GatewayStandIn.get().receivedLines().contains("clientlink?id=D1000002&funcid=1"));

        // MainActivity's first request is a hidden (blank) command the gateway drops the link on;
        // PushManager logs in again 5 s later (see testing.HomePage)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // A second login line means the reconnect has happened. The extra second of main-looper
        // time lets its replies land before the right button asks for rooms.
        StandIn.until(() -> logins() >= 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity home = next;
        home.findViewById(R.id.right_btn).performClick();
        // On a timeout, the error lists the screen's texts and every line the gateway received, so
        // the missing room can be traced.
        try {
            StandIn.until(() -> Screens.texts(home).contains("Lounge"));
        } catch (AssertionError e) {
            throw new AssertionError("no Cottage room in:\n" + Screens.texts(home) + GatewayStandIn.get().receivedLines(), e);
        }
    }
}
