/*
 * Walks the LAN sign-in against a GatewayStandIn. The login screen's local method opens
 * LocalHostListActivity, and the test picks the discovered Office gateway. It then logs in with
 * the default admin password, changes it on EditAdminPwdActivity and logs in again through the
 * introduction to MainActivity. A second test checks a refused password, then a first and a
 * repeated login to the home gateway. Each step waits for the next started intent through next().
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.GatewayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import com.sdk.login.LoginClient;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.Grants;
import testing.Screens;
import testing.StandIn;

/** LAN sign-in: discovery, the first login that must change the admin password, then the introduction. */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    /**
     * Polls Screens.nextStarted in 50 ms slices until an intent appears, storing it through a
     * one-element array the lambda can write.
     */
    private Intent next() {
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        return next[0];
    }

    /**
     * Fills the user and password fields and taps the local-login button; the outcome is read from
     * the next screen or a toast.
     */
    private void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.AutoComple)).setText(user);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.btn_local_login).performClick();
    }

    @Test
    public void aDiscoveredGatewayAsksForANewAdminPasswordThenSignsIn() {
        GatewayStandIn gateway = StandIn.start(context);
        Grants.all();
        Activity signIn = Screens.start(new Intent(context, LoginActivity.class));
        signIn.findViewById(R.id.img_locallogin_method).performClick();
        Intent toList = next();
        assertEquals(LocalHostListActivity.class.getName(), toList.getComponent().getClassName());

        Activity list = Screens.start(toList);
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        // the Office gateway is the one on the LAN only; pick this stand-in's (other runs on the
        // machine may answer the same broadcast)
        int[] office = {-1};
        StandIn.until(() -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                GatewayInfo g = (GatewayInfo) grid.getAdapter().getItem(i);
                if (GatewayStandIn.HOST.equals(g.getGatewayIp()) && "Office".equals(g.getGatewayName())) {
                    office[0] = i;
                }
            }
            return office[0] >= 0;
        });
        // Clicks the index found above rather than a fixed position, since the grid's order
        // depends on which gateways answered.
        grid.performItemClick(null, office[0], office[0]);
        Intent toLogin = next();
        assertEquals(LocalLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity login = Screens.start(toLogin);
        // The admin/admin login must lead to EditAdminPwdActivity rather than the introduction.
        logIn(login, "admin", "admin");
        Intent toEdit = next();
        assertEquals(EditAdminPwdActivity.class.getName(), toEdit.getComponent().getClassName());

        Activity edit = Screens.start(toEdit);
        ((EditText) edit.findViewById(R.id.et_newpwd)).setText("office42");
        ((EditText) edit.findViewById(R.id.et_newpwd_confirm)).setText("office42");
        edit.findViewById(R.id.btn_save).performClick();
        // Waits for the edit screen to finish before reading the admin password back from gateway
        // D1000003's users list in the gateway's home data.
        StandIn.until(edit::isFinishing);
        Map<String, Object> admin = Home.find(Home.list(gateway.home().gateway("D1000003"), "users"), "name", "admin");
        assertEquals("office42", Home.str(admin, "psw"));

        // The login screen, still alive, signs in again with the new password and now reaches the
        // introduction.
        logIn(login, "admin", "office42");
        Intent toIntro = next();
        assertEquals(FunctionIntroduceActivity.class.getName(), toIntro.getComponent().getClassName());
        Activity intro = Screens.start(toIntro);
        intro.findViewById(R.id.experience).performClick();
        Intent toMain = next();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The editPwd request among the gateway's received lines shows the change went over the
        // LAN link; the lines are printed if the check fails.
        assertTrue(gateway.receivedLines().toString(), gateway.receivedLines().stream().anyMatch(l -> l.startsWith("editPwd?")));
    }

    @Test
    public void aWrongPasswordIsRefusedAndALaterSignInSkipsTheIntroduction() {
        GatewayStandIn gateway = StandIn.start(context);
        Grants.all();
        // Opens LocalLoginActivity directly with the home gateway as gatewayitem, skipping
        // discovery.
        Intent toLogin = new Intent(context, LocalLoginActivity.class).putExtra("gatewayitem", testing.Session.homeGateway());
        Activity login = Screens.start(toLogin);
        logIn(login, "admin", "wrong");
        StandIn.until(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // No screen may start within 100 ms of the refusal.
        assertEquals(null, Screens.nextStarted(Duration.ofMillis(100)));

        logIn(login, "admin", "admin123");
        assertEquals(FunctionIntroduceActivity.class.getName(), next().getComponent().getClassName());

        // Closing the socket makes the login on the new screen open a fresh link.
        LoginClient.closeSocket();
        // A second successful login to the same gateway must go straight to MainActivity with
        // switchHost set, skipping the introduction.
        logIn(Screens.start(toLogin), "admin", "admin123");
        Intent toMain = next();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("switchHost", false));
    }
}
