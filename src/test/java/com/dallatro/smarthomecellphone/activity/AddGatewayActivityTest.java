/*
 * Drives the cloud host list into adding a gateway: it waits for the search bar to report a new
 * gateway, opens the add screen and picks the one row found. It then submits two admin passwords
 * on the verify screen. Results are read from GatewayStandIn's state: the "users" list of gateway
 * D1000003, the recorded cloud calls and gatewaysOf(10001). The wrong password goes first, so the
 * null check on the user proves the refusal added nothing before the right password adds it.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.GatewayAddAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.CloudSession;
import testing.Screens;
import testing.StandIn;

/** Adding a gateway the cloud host list found on the LAN (Office, in no account). */
@RunWith(RobolectricTestRunner.class)
public class AddGatewayActivityTest {

    /**
     * Finds the "demo" entry in D1000003's "users" list, or null until a successful add puts it
     * there; both password branches rest on this.
     */
    private static Map<String, Object> cloudUserOnOffice() {
        List<Map<String, Object>> users = Home.list(GatewayStandIn.get().gateway("D1000003"), "users");
        return Home.find(users, "name", "demo");
    }

    @Test
    public void verifiesAFoundGatewayAndRefusesAWrongAdminPassword() {
        Activity list = CloudSession.hostList();
        TextView search = (TextView) list.findViewById(R.id.tv_search);
        // The label starts with the new_found text only once the LAN search has reported a
        // gateway, so clicking earlier would open the add screen with nothing to list.
        CloudSession.await(() -> search.getText().toString().startsWith(list.getString(R.string.new_found)));
        search.performClick();
        Activity add = Screens.start(CloudSession.nextScreen());
        ListView found = (ListView) add.findViewById(R.id.lsv_add_gateway);
        // Exactly one row is expected: the found gateway that is not yet on the account.
        StandIn.until(() -> found.getChildCount() == 1);
        assertEquals("Office", ((TextView) found.getChildAt(0).findViewById(R.id.tv_gateway_name)).getText().toString());

        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent verify = CloudSession.nextScreen();
        assertEquals(GatewayAddAct.class.getName(), verify.getComponent().getClassName());
        Activity addAct = Screens.start(verify);
        EditText password = (EditText) addAct.findViewById(R.id.edPwd);

        // a wrong admin password: the gateway refuses SolaAddUser and the screen says so
        password.setText("wrong");
        addAct.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> "wrong admin password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cloudUserOnOffice());

        // the right one: the gateway takes the cloud user; the cloud's addGw that should follow is
        // built with network.WebServiceApi's placeholder key (no AES key) and is never sent
        password.setText("admin");
        addAct.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> cloudUserOnOffice() != null);
        // A fixed 1.5 s wait follows, because the addGw that is never sent leaves nothing to wait
        // on; until() keeps the looper running meanwhile.
        long end = System.currentTimeMillis() + 1500;
        StandIn.until(() -> System.currentTimeMillis() > end);
        assertNotNull(cloudUserOnOffice());
        assertFalse(GatewayStandIn.get().cloudCalls().contains("soap addGw"));
        // Still 2 gateways for 10001, so Office was not added on the cloud side.
        assertEquals(2, GatewayStandIn.get().home().gatewaysOf(10001).size());
    }
}
