/*
 * Signs in with a cloud account on LoginActivity against a GatewayStandIn started before each
 * test, with permissions granted by Grants.all. A good account must open MainActivity after an
 * appCloudLogin SOAP call and store one UserInfo row of loginType 2 through LitePal. The account
 * field must sit below the tinted status bar. An unticked agreement or a wrong password must be
 * refused without a screen change or a stored row.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import gateway.GatewayStandIn;
import testing.Grants;
import testing.Screens;
import testing.StandIn;

/** Cloud account sign-in from the sign-in screen the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;

    @Before
    public void startGateway() {
        gateway = StandIn.start(context);
        Grants.all();
    }

    /**
     * Starts a fresh LoginActivity, fills the account fields and taps queren; callers wait for the
     * result.
     */
    private Activity signIn(String account, String password) {
        Activity login = Screens.start(new Intent(context, LoginActivity.class));
        ((EditText) login.findViewById(R.id.AutoComple)).setText(account);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        login.findViewById(R.id.queren).performClick();
        return login;
    }

    @Test
    public void aCloudAccountSignsInOpensTheMainScreenAndIsRemembered() {
        signIn("demo", "demo1234");
        Intent[] next = new Intent[1];
        StandIn.until(() -> (next[0] = Screens.nextStarted(Duration.ofMillis(50))) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The same value 2 is the loginType under which the stored account row is looked up below.
        assertEquals(2, next[0].getIntExtra("loginModel", -1));
        assertTrue(gateway.cloudCalls().toString(), gateway.cloudCalls().contains("soap appCloudLogin"));
        List<UserInfo> users = DataSupport.where("loginType = ?", "2").find(UserInfo.class);
        assertEquals(1, users.size());
        assertEquals("demo", users.get(0).getName());
    }

    @Test
    public void theScreenStartsBelowTheTintedStatusBar() {
        Activity login = Screens.start(new Intent(context, LoginActivity.class));
        ViewGroup decor = (ViewGroup) login.getWindow().getDecorView();
        // The decor view's last child is taken as the status-bar tint view; the account field's
        // top, field[1] in window coordinates, must not be above its bottom.
        View bar = decor.getChildAt(decor.getChildCount() - 1);
        int[] field = new int[2];
        login.findViewById(R.id.AutoComple).getLocationInWindow(field);
        assertTrue(bar.getHeight() > 0);
        assertTrue(field[1] + " under the bar", field[1] >= bar.getBottom());
    }

    @Test
    public void aWrongPasswordOrAnUnacceptedAgreementIsRefused() {
        Activity login = Screens.start(new Intent(context, LoginActivity.class));
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(false);
        ((EditText) login.findViewById(R.id.AutoComple)).setText("demo");
        ((EditText) login.findViewById(R.id.Password)).setText("demo1234");
        login.findViewById(R.id.queren).performClick();
        String refused = login.getString(R.string.sola_iot_service_protocol_refused);
        StandIn.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gateway.cloudCalls().isEmpty());

        signIn("demo", "wrong");
        // ToastUtil keeps one Toast and sets a new text on it through its handler
        StandIn.until(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // No screen starts, and no cloud UserInfo row is stored for the refused password.
        assertNull(Screens.nextStarted(Duration.ofMillis(100)));
        assertEquals(0, DataSupport.where("loginType = ?", "2").find(UserInfo.class).size());
    }
}
