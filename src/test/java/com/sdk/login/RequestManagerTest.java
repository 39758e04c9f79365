/*
 * After a LAN login, sends getRoom through RequestManager and checks that the reply comes back as
 * a Message on the caller's Handler. It then has GatewayStandIn report a device change and checks
 * that it reaches the socket callback set on the login builder. The login must finish before the
 * request is sent, since the request goes over the link the login opened.
 */
package com.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayStandIn;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeLink() {
        LoginClient.closeSocket();
    }

    @Test
    public void replyReachesTheCallersHandlerAndPushesReachThePushListener() throws Exception {
        GatewayStandIn gateway = StandIn.start(context);
        AtomicReference<String> login = new AtomicReference<>();
        AtomicReference<String> push = new AtomicReference<>();
        new LoginClient.LoginBuilder().setContext(context).setHost(GatewayStandIn.HOST).setPort(9000).setLoginType(2)
                .setAccount("admin").setPassword("admin123").setResultCallback(login::set)
                .setSocketCallback(push::set).build().startLogin();
        StandIn.until(() -> login.get() != null);

        AtomicReference<Message> reply = new AtomicReference<>();
        // The handler runs on the main looper; handleMessage copies the message with
        // Message.obtain because the looper recycles the original after dispatch.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply.set(Message.obtain(msg));
            }
        };
        Map<String, Object> params = new HashMap<>();
        // The reply Message travels with the request under "msg"; its what value 4242 is compared
        // on the reply to show the same message came back.
        params.put("msg", handler.obtainMessage(4242));
        RequestManager.getInstance(context).sendRequest("getRoom", params, null);
        StandIn.until(() -> reply.get() != null);

        assertEquals(4242, reply.get().what);
        // obj carries the parsed JSON reply, which must hold four rooms.
        JSONObject rooms = (JSONObject) reply.get().obj;
        assertEquals(1, rooms.getInt("status"));
        assertEquals(4, rooms.getJSONArray("data").length());

        // Reports a change on gateway D1000001; the push is told apart from other socket traffic
        // by its nid key.
        gateway.deviceChanged("D1000001", 3, 0, 1);
        StandIn.until(() -> push.get() != null && push.get().contains("nid"));
        assertTrue(new JSONObject(push.get()).has("nid"));
    }
}
