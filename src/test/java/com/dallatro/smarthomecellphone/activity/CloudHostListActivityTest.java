package com.dallatro.smarthomecellphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.dialog.GatewayLoginDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import gateway.GatewayStandIn;
import gateway.Home;
import testing.CloudSession;
import testing.Screens;
import testing.StandIn;

/** The cloud gateway list MainActivity's host choice opens after an account sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudHostListActivityTest {

    @After
    public void closeLink() {
        com.sdk.login.LoginClient.closeSocket();
    }

    private static String row(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_gateway_name)).getText().toString();
    }

    private static List<String> cloudCalls() {
        return GatewayStandIn.get().cloudCalls();
    }

    private static int accountGateways() {
        return GatewayStandIn.get().home().gatewaysOf(10001).size();
    }

    /** Runs the looper for a while, for work that leaves no trace to wait for. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        StandIn.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void listsTheAccountMovesOneToTheTopTriesADeleteAndLogsIn() {
        Activity list = CloudSession.hostList();
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        assertEquals("Home", row(grid, 0));
        assertEquals("Cottage", row(grid, 1));
        assertTrue(cloudCalls().contains("soap listGw"));

        // move to top: the row moves on screen; the report to the cloud (updateGw) is built with
        // network.WebServiceApi's placeholder key, which is no AES key, so it is never sent
        CloudSession.longPress(grid, 1);
        CloudSession.pick(list.getString(R.string.host_place_roof));
        StandIn.until(() -> "Cottage".equals(row(grid, 0)));
        assertEquals("Home", row(grid, 1));

        // delete: stops at the same key in WebServiceApi.modifyGw, so the gateway stays
        CloudSession.longPress(grid, 1);
        CloudSession.pick(list.getString(R.string.delete));
        settle();
        assertFalse(cloudCalls().contains("soap updateGw"));
        assertFalse(cloudCalls().contains("soap deleteGw"));
        assertEquals(2, accountGateways());

        // a tap logs in to Cottage through the cloud relay; the first login shows the introduction
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = CloudSession.nextScreen();
        assertEquals(FunctionIntroduceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MainActivity", next.getStringExtra("tag"));
        assertTrue(GatewayStandIn.get().receivedLines().contains("clientlink?id=D1000002&funcid=1"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void theGatewayLoggedInToCannotBeDeleted() {
        Activity list = CloudSession.hostList();
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        CloudSession.nextScreen();

        // MainActivity's host button opens the list again
        Activity again = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CloudHostListActivity.class));
        GridView rows = (GridView) again.findViewById(R.id.lsv_host_cloud);
        StandIn.until(() -> rows.getChildCount() == 2);
        CloudSession.longPress(rows, 0);
        CloudSession.pick(again.getString(R.string.delete));
        StandIn.until(() -> again.getString(R.string.cannot_del_logged_host).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, accountGateways());
    }

    private static int stateIcon(GridView grid, int position) {
        ImageView icon = (ImageView) grid.getChildAt(position).findViewById(R.id.ic_gateway_state);
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
                ? Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void eachRowShowsWhetherItsGatewayAnswers() {
        Intent main = CloudSession.signIn();
        // the Cottage gateway loses its link to the cloud relay
        GatewayStandIn.get().gateway("D1000002").put("online", false);
        // the icons follow the phone's network type, which GatewayLoginDialog keeps (static) and
        // an earlier test's dialog may have changed: the phone is on Wi-Fi here
        GatewayLoginDialog.networkType = 1;
        Activity list = CloudSession.hostList(main);
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        StandIn.until(() -> stateIcon(grid, 0) != 0 && stateIcon(grid, 1) != 0);
        // Home (sort 1) counts as reachable once its port takes the connection; Cottage is asked
        // through clientlink, which the relay refuses for an offline gateway
        assertEquals(R.drawable.icon_gateway_state, stateIcon(grid, 0));
        assertEquals(R.drawable.icon_gateway_state_off, stateIcon(grid, 1));
        assertTrue(GatewayStandIn.get().receivedLines().contains("clientlink?id=1002"));
    }

    @Test
    public void aMergedGroupLogsInToItsFirstMemberThatAnswers() {
        // the "merged" account holds Home and Cottage and, once more, a merged group of both
        Intent main = CloudSession.signIn("merged", "merged1234");
        GatewayStandIn.get().gateway("D1000001").put("online", false);
        Activity list = CloudSession.hostList(main, 3);
        GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
        assertEquals("Both homes", row(grid, 2));

        // util.HostConnector asks each member through clientlink, passes over Home (offline) and
        // logs in to Cottage, the first member that answers
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent next = CloudSession.nextScreen();
        assertEquals(FunctionIntroduceActivity.class.getName(), next.getComponent().getClassName());
        List<String> lines = GatewayStandIn.get().receivedLines();
        assertTrue(lines.contains("clientlink?id=1001"));
        assertTrue(lines.contains("clientlink?id=1002"));
        assertTrue(lines.contains("clientlink?id=D1000002&funcid=1"));
        assertFalse(lines.contains("clientlink?id=D1000001&funcid=1"));
        assertEquals("D1000002", com.dallatro.smarthomecellphone.storage.AppPreferences.getLastLoginInfo(list).getDevid());
        assertEquals("G1000009", com.dallatro.smarthomecellphone.storage.AppPreferences.getLastLoginInfo(list).getGroupDevid());
    }

    @Test
    public void aMergedGroupPassesOverAMemberThatTakesTheLinkButNeverAnswers() throws Exception {
        Intent main = CloudSession.signIn("merged", "merged1234");
        // Home's entry in the group points at a port that takes the connection and says nothing
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(GatewayStandIn.HOST))) {
            Home.list(Home.list(GatewayStandIn.get().home().account("merged"), "groups").get(0), "Host").get(0)
                    .put("Port", silent.getLocalPort());
            Activity list = CloudSession.hostList(main, 3);
            GridView grid = (GridView) list.findViewById(R.id.lsv_host_cloud);
            grid.performItemClick(grid.getChildAt(2), 2, 2);
            assertEquals(FunctionIntroduceActivity.class.getName(), CloudSession.nextScreen().getComponent().getClassName());
            assertEquals("D1000002", com.dallatro.smarthomecellphone.storage.AppPreferences.getLastLoginInfo(list).getDevid());
        }
    }
}
