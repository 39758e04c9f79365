package com.sdk.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayStandIn;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginClientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startGateway() {
        StandIn.start(context);
    }

    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    private JSONObject login(int loginType, String clientId, String account, String password) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback stores whatever string the client reports, and an empty reference means no
        // reply has arrived yet.
        new LoginClient.LoginBuilder().setContext(context).setHost(GatewayStandIn.HOST).setPort(9000)
                .setLoginType(loginType).setClientId(clientId).setAccount(account).setPassword(password)
                .setResultCallback(result::set).build().startLogin();
        // Blocks until the callback has run, because parsing the reference before then would read
        // null.
        StandIn.until(() -> result.get() != null);
        return new JSONObject(result.get());
    }

    @Test
    public void lanLoginSucceedsAndAWrongPasswordIsRefused() throws Exception {
        assertEquals(1, login(2, null, "admin", "admin123").getInt("status"));

        // The same account with a wrong password must be refused with this exact message.
        JSONObject refused = login(2, null, "admin", "wrong");
        assertEquals(0, refused.getInt("status"));
        assertEquals("wrong user name or password", refused.getString("msg"));
    }

    @Test
    public void cloudRelayLoginSucceeds() throws Exception {
        JSONObject result = login(1, "D1000001", "demo", "demo1234");
        assertEquals(1, result.getInt("status"));
        assertEquals("5.7.3", result.getString("version"));
    }

    @Test
    public void aPasswordChangeWhoseLinkDropsBeforeItIsSentReportsAFailure() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        new ActivationManager(Robolectric.buildActivity(Activity.class).setup().get(), GatewayStandIn.HOST, 9000,
                "D1000001", null, "Home").startEditPassword("admin", "home42", 2, 0, result::set);
        // the version reply waits on the main looper while the link drops
        for (int i = 0; i < 500 && ShadowLooper.shadowMainLooper().isIdle(); i++) {
            // Polls every 20 ms, at most 500 times (about 10 s), for as long as the main looper is
            // idle, so the links drop only after something has been queued there.
            Thread.sleep(20);
        }
        GatewayStandIn.get().dropLinks();
        StandIn.until(() -> result.get() != null);
        // The callback still fires when the link breaks, and it reports status 0.
        assertEquals(0, new JSONObject(result.get()).getInt("status"));
    }
}
