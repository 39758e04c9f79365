/*
 * Starts ChoseHostActivity with type 1 after a LAN sign-in and follows its request for a host
 * picker. The picker's list comes from a getAssHost request, checked in the lines the gateway
 * received. Its result is handed back with receiveResult, because the two screens were started
 * separately. Saving must then open SelectElectricActivity with the picked gateway's devId and the
 * just-315sec flag. The LoginClient socket is closed after each test so the next one opens its own
 * link.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import gateway.GatewayStandIn;
import testing.Screens;
import testing.Session;
import testing.StandIn;

/** Choosing the gateway for a new 315 sensor (getAssHost), as SecurityFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChoseHostActivityTest {

    @After
    public void closeLink() {
        com.sdk.login.LoginClient.closeSocket();
    }

    @Test
    public void picksAGatewayFromTheAssociatedHostsAndGoesOn() {
        Context context = RuntimeEnvironment.getApplication();
        Session.signInOnLan();
        Activity chose = Screens.start(new Intent(context, ChoseHostActivity.class).putExtra("type", 1));
        chose.findViewById(R.id.rl_select_host).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chose).getNextStartedActivityForResult();
        // The picker is opened with request code 13; receiveResult below replays that same intent
        // so the chooser can match the result to its request.
        assertEquals(13, pick.requestCode);

        Activity select = Screens.start(pick.intent);
        ListView hosts = (ListView) select.findViewById(R.id.listview);
        StandIn.until(() -> hosts.getChildCount() == 1);
        assertEquals("Home", ((TextView) hosts.getChildAt(0).findViewById(R.id.hostname)).getText().toString());
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("getAssHost")));

        hosts.performItemClick(hosts.getChildAt(0), 0, 0);
        // A tap on a host finishes the picker at once, with its result code and intent already set
        // for the hand-off below.
        assertTrue(select.isFinishing());
        ShadowActivity picked = Shadows.shadowOf(select);
        Shadows.shadowOf(chose).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());
        assertEquals("Home", ((TextView) chose.findViewById(R.id.sel_host)).getText().toString());

        chose.findViewById(R.id.btn_save).performClick();
        Intent next = Shadows.shadowOf(chose).getNextStartedActivity();
        assertEquals(SelectElectricActivity.class.getName(), next.getComponent().getClassName());
        // D1000001 is the devId behind the "Home" row picked above.
        assertEquals("D1000001", next.getStringExtra("devId"));
        assertTrue(next.getBooleanExtra("just-315sec", false));
    }
}
