/*
 * Calls the SDK's DeviceDiscovery and WebService directly, with GatewayStandIn started before each
 * test. Discovery must report a gateway at GatewayStandIn.HOST. Cloud login must succeed and yield
 * a UID, which the gateway-list request then uses, so the second call depends on the first reply.
 */
package com.sdk.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayStandIn;
import testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudAndDiscoveryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startGateway() {
        StandIn.start(context);
    }

    @Test
    public void discoveryFindsTheGatewayOnThisMachine() throws Exception {
        // The callback may arrive on another thread; AtomicReference makes the value visible to
        // the polling thread.
        AtomicReference<JSONArray> found = new AtomicReference<>();
        DeviceDiscovery.getInstance().startDiscovery(found::set);
        StandIn.until(() -> found.get() != null);

        // The reply is an array whose first entry holds a data array of gateways; the first
        // gateway's ip is checked.
        JSONObject gateway = found.get().getJSONObject(0).getJSONArray("data").getJSONObject(0);
        assertEquals(GatewayStandIn.HOST, gateway.getString("ip"));
    }

    @Test
    public void cloudLoginAndGatewayListComeFromTheCloud() throws Exception {
        AtomicReference<String> login = new AtomicReference<>();
        new WebService(context).loginCloud("demo", "demo1234", "en", login::set);
        StandIn.until(() -> login.get() != null);
        JSONObject user = new JSONObject(login.get());
        assertEquals(1, user.getInt("status"));
        // The UID of the first host in the login data feeds the gateway-list request below, which
        // must return two gateways.
        int uid = user.getJSONObject("data").getJSONArray("host").getJSONObject(0).getInt("UID");

        AtomicReference<String> list = new AtomicReference<>();
        new WebService(context).listGateways(uid, "en", list::set);
        StandIn.until(() -> list.get() != null);
        assertEquals(2, new JSONObject(list.get()).getJSONArray("data").length());
    }
}
