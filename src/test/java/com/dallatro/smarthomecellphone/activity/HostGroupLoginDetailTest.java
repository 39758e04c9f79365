/*
 * Signs in to the cloud as the merged account, marks gateway D1000001 offline in the shared
 * GatewayStandIn and long-presses the third cloud host tile to open its detail screen. It then
 * checks each member's name and bracketed state, and checks that tapping the online member sends a
 * SolaLogin line for merged. The @After hook closes LoginClient's socket so no link carries into
 * the next test.
 */
package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayStandIn;
import testing.CloudSession;
import testing.Screens;
import testing.StandIn;

/** The members of a merged group, from the cloud host list's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class HostGroupLoginDetailTest {

    @After
    public void closeLink() {
        com.sdk.login.LoginClient.closeSocket();
    }

    /**
     * Reads the hostState text of the member row at a child position; only rows already laid out
     * exist as children, so callers wait on the child count first.
     */
    private static String state(ListView members, int position) {
        return ((TextView) members.getChildAt(position).findViewById(R.id.hostState)).getText().toString();
    }

    @Test
    public void showsEachMembersStateAndLogsInToTheOneTapped() {
        Intent main = CloudSession.signIn("merged", "merged1234");
        // Set before the host list loads, so the first member shows gateway_off while the second,
        // left online, shows online.
        GatewayStandIn.get().gateway("D1000001").put("online", false);
        Activity list = CloudSession.hostList(main, 3);
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        CloudSession.longPress(grid, 2);
        CloudSession.pick(list.getString(R.string.host_see_detail));
        Intent detail = CloudSession.nextScreen();
        assertEquals(HostGroupLoginDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("merged", detail.getStringExtra("userName"));

        Activity screen = Screens.start(detail);
        ListView members = (ListView) screen.findViewById(R.id.groupdetaillist);
        // Both rows must be laid out and both states filled in; a state gains its bracket only
        // once that member's status has arrived.
        StandIn.until(() -> members.getChildCount() == 2 && state(members, 0).startsWith("(") && state(members, 1).startsWith("("));
        assertEquals("Home", ((TextView) members.getChildAt(0).findViewById(R.id.hostName)).getText().toString());
        assertEquals("(" + screen.getString(R.string.gateway_off) + ")", state(members, 0));
        assertEquals("(" + screen.getString(R.string.online) + ")", state(members, 1));

        // Position 1 is the online member; tapping it must open FunctionIntroduceActivity and send
        // the login line checked below.
        members.performItemClick(members.getChildAt(1), 1, 1);
        Intent next = CloudSession.nextScreen();
        assertEquals(FunctionIntroduceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(GatewayStandIn.get().receivedLines().stream().anyMatch(l -> l.startsWith("SolaLogin?SolaId=merged")));
    }
}
